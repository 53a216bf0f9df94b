/*
 * Abstract base binding for a password-rules screen with a toolbar include. The constructor
 * forwards the binding component, root and local field count to ViewDataBinding, registers the
 * toolbar binding as contained when one is given, and keeps the root layout and four rule
 * TextViews in public final fields. Five rule strings sit in protected fields, with abstract
 * setters for subclasses to implement and public getters.
 */
package app.drive.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class PasswordRulesBaseBinding extends ViewDataBinding {

    public final ToolbarHeaderBinding toolbarInclude;
    public final TextView thirdRuleView;
    public final TextView secondRuleView;
    public final TextView firstRuleView;
    public final TextView fourthRuleView;
    public final ConstraintLayout rootLayout;
    // protected, as the data-binding compiler leaves them: the screens set the texts through the setters (and rebind)
    protected String secondRuleText;

    protected String fourthRuleText;

    protected String firstRuleText;

    protected String fifthRuleText;

    protected String thirdRuleText;

    public PasswordRulesBaseBinding(final Object bindingComponent, final View root, final int localFieldCount,
            final ToolbarHeaderBinding toolbarInclude, final Button btContinue, final ConstraintLayout cLayoutPayMyBills, final ConstraintLayout cLayoutPayMyBillwithpassword,
            final ConstraintLayout constraintlayout, final EditText editTextNumberPassword, final RelativeLayout element, final ConstraintLayout element2, final RelativeLayout flMobileApp,
            final TextView rule1, final TextView rule2, final TextView rule3, final TextView rule4, final TextView thankYouTop) {
        super(bindingComponent, root, localFieldCount);
        this.toolbarInclude = toolbarInclude;
        // A null toolbar include is skipped; otherwise this binding becomes its container.
        if (toolbarInclude != null) {
            setContainedBinding(toolbarInclude);
        }
        // The element2 argument is the view kept as rootLayout.
        this.rootLayout = element2;
        // rule1 to rule4 go to firstRuleView to fourthRuleView; there is no view field for the
        // fifth rule text.
        this.firstRuleView = rule1;
        this.secondRuleView = rule2;
        this.thirdRuleView = rule3;
        this.fourthRuleView = rule4;
    }

    /**
     * Declared abstract so each subclass defines how a rule text is stored and reaches its views.
     */
    public abstract void setFourthRuleText(String ruleTxt);
    public abstract void setSecondRuleText(String ruleTxt);
    public abstract void setThirdRuleText(String ruleTxt);
    public abstract void setFirstRuleText(String ruleTxt);
    public abstract void setFifthRuleText(String ruleTxt);

    public String getFourthRuleText() { return firstRuleText; }
    public String getSecondRuleText() { return fourthRuleText; }
    public String getThirdRuleText() { return secondRuleText; }
    public String getFirstRuleText() { return fifthRuleText; }
    public String getFifthRuleText() { return thirdRuleText; }
}
