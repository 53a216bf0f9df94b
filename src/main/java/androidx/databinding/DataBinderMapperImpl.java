/*
 * Turns inflated data-binding layouts into their generated binding objects. LAYOUT_IDS pairs each
 * root-view tag of the form layout/<name>_0 with its R.layout id. getDataBinder uses the table to
 * decide whether the layout is handled here, then requires the root's tag to equal that layout's
 * exact string before building the matching binding class. getLayoutId runs the same table in the
 * opposite direction, from tag to id. The multi-root overload and the BR-id conversion always
 * return null, and the table is filled once when the class loads and only read after that.
 */
package androidx.databinding;

import android.view.View;

import com.lansabex.brity.drive.R;

import java.util.HashMap;
import java.util.Map;

import app.drive.databinding.*;

/**
 * The mapper DataBindingUtil loads by this name: it makes the binding class of each data-binding
 * layout once the root's layout/<name>_0 tag confirms the layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * The keys are tag strings and the values are layout ids; the static block below fills it with
     * 27 entries, one per handled layout. Both getDataBinder overload checks and getLayoutId read
     * it, and nothing writes to it after class initialisation.
     */
    private static final Map<String, Integer> LAYOUT_IDS = new HashMap<>();

    static {
        // Each new layout needs an entry here and a case in getDataBinder. With an entry but no
        // case, getDataBinder falls through to the IllegalArgumentException. With a case but no
        // entry, containsValue fails first and null comes back.
        LAYOUT_IDS.put("layout/bottom_sheet_to_be_expired_0", R.layout.bottom_sheet_to_be_expired);
        LAYOUT_IDS.put("layout/common_toolbar_layout_0", R.layout.common_toolbar_layout);
        LAYOUT_IDS.put("layout/create_number_keypad_0", R.layout.create_number_keypad);
        LAYOUT_IDS.put("layout/fragment_change_retention_0", R.layout.fragment_change_retention);
        LAYOUT_IDS.put("layout/fragment_char_lock_0", R.layout.fragment_char_lock);
        LAYOUT_IDS.put("layout/fragment_create_char_lock_0", R.layout.fragment_create_char_lock);
        LAYOUT_IDS.put("layout/fragment_create_number_lock_0", R.layout.fragment_create_number_lock);
        LAYOUT_IDS.put("layout/fragment_drive_filter_sorting_0", R.layout.fragment_drive_filter_sorting);
        LAYOUT_IDS.put("layout/fragment_find_password2_0", R.layout.fragment_find_password2);
        LAYOUT_IDS.put("layout/fragment_flcm_filter_0", R.layout.fragment_flcm_filter);
        LAYOUT_IDS.put("layout/fragment_forget_password_verification_code_0", R.layout.fragment_forget_password_verification_code);
        LAYOUT_IDS.put("layout/fragment_generic_0", R.layout.fragment_generic);
        LAYOUT_IDS.put("layout/fragment_one_to_one_inquiry_0", R.layout.fragment_one_to_one_inquiry);
        LAYOUT_IDS.put("layout/fragment_recylebin_0", R.layout.fragment_recylebin);
        LAYOUT_IDS.put("layout/fragment_set_new_pwd_for_forget_pwd_0", R.layout.fragment_set_new_pwd_for_forget_pwd);
        LAYOUT_IDS.put("layout/fragment_two_factor_auth_option_0", R.layout.fragment_two_factor_auth_option);
        LAYOUT_IDS.put("layout/fragment_two_factor_verification_0", R.layout.fragment_two_factor_verification);
        LAYOUT_IDS.put("layout/history_drive_filter_sorting_fragment_0", R.layout.history_drive_filter_sorting_fragment);
        LAYOUT_IDS.put("layout/layout_drive_option_0", R.layout.layout_drive_option);
        LAYOUT_IDS.put("layout/layout_header_title_options_0", R.layout.layout_header_title_options);
        LAYOUT_IDS.put("layout/layout_header_with_title_dropdown_0", R.layout.layout_header_with_title_dropdown);
        LAYOUT_IDS.put("layout/layout_progress_bar_0", R.layout.layout_progress_bar);
        LAYOUT_IDS.put("layout/layout_recyle_header_with_title_0", R.layout.layout_recyle_header_with_title);
        LAYOUT_IDS.put("layout/merge_float_button_0", R.layout.merge_float_button);
        LAYOUT_IDS.put("layout/row_bottom_sheet_0", R.layout.row_bottom_sheet);
        LAYOUT_IDS.put("layout/row_filter_sorting_0", R.layout.row_filter_sorting);
        LAYOUT_IDS.put("layout/row_flcm_filter_sorting_0", R.layout.row_flcm_filter_sorting);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // containsValue scans the values one by one. An id that is not in the table returns null
        // before the view is touched, which tells the caller this mapper builds no binding for
        // that layout.
        if (!LAYOUT_IDS.containsValue(layoutId)) {
            return null;
        }
        // The tag is read only after the layout is known to be handled here, so a foreign layout
        // with no tag never reaches the exception below.
        final Object tag = view.getTag();
        // A handled layout whose root carries no tag fails here with a RuntimeException rather
        // than producing a binding with nothing to check against.
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // R.layout ids can serve as case labels only because they are compile-time constants in
        // this module; every case below follows one pattern: check the exact tag, then construct
        // one binding from component and view.
        switch (layoutId) {
            case R.layout.bottom_sheet_to_be_expired:
                // Calling equals on the literal means a tag that is not a String simply fails to
                // match instead of throwing. For example, a bottom_sheet_to_be_expired root tagged
                // "layout/bottom_sheet_to_be_expired_0" gives a BottomSheetBindingImpl, while any
                // other tag breaks out to the exception.
                if ("layout/bottom_sheet_to_be_expired_0".equals(tag)) {
                    return new BottomSheetBindingImpl(component, view);
                }
                // break instead of return null, so a mismatched tag on a known layout ends at the
                // IllegalArgumentException after the switch.
                break;
            case R.layout.common_toolbar_layout:
                if ("layout/common_toolbar_layout_0".equals(tag)) {
                    return new ToolbarActionsBinding(component, view);
                }
                break;
            case R.layout.create_number_keypad:
                if ("layout/create_number_keypad_0".equals(tag)) {
                    return new PasswordKeypadBinding(component, view);
                }
                break;
            case R.layout.fragment_change_retention:
                if ("layout/fragment_change_retention_0".equals(tag)) {
                    return new DocumentAdminBinding(component, view);
                }
                break;
            case R.layout.fragment_char_lock:
                if ("layout/fragment_char_lock_0".equals(tag)) {
                    return new CodeInputSetBinding(component, view);
                }
                break;
            case R.layout.fragment_create_char_lock:
                if ("layout/fragment_create_char_lock_0".equals(tag)) {
                    return new CreatePasswordBinding(component, view);
                }
                break;
            case R.layout.fragment_create_number_lock:
                if ("layout/fragment_create_number_lock_0".equals(tag)) {
                    return new CreateNumberLockBinding(component, view);
                }
                break;
            case R.layout.fragment_drive_filter_sorting:
                if ("layout/fragment_drive_filter_sorting_0".equals(tag)) {
                    return new SortOptionsBinding(component, view);
                }
                break;
            case R.layout.fragment_find_password2:
                if ("layout/fragment_find_password2_0".equals(tag)) {
                    return new FindPasswordBindingImpl(component, view);
                }
                break;
            case R.layout.fragment_flcm_filter:
                if ("layout/fragment_flcm_filter_0".equals(tag)) {
                    return new FilterSortBindingImpl(component, view);
                }
                break;
            case R.layout.fragment_forget_password_verification_code:
                if ("layout/fragment_forget_password_verification_code_0".equals(tag)) {
                    return new CodeVerificationBindingImpl(component, view);
                }
                break;
            case R.layout.fragment_generic:
                if ("layout/fragment_generic_0".equals(tag)) {
                    return new DriveFragmentBindingImpl(component, view);
                }
                break;
            case R.layout.fragment_one_to_one_inquiry:
                if ("layout/fragment_one_to_one_inquiry_0".equals(tag)) {
                    return new ComposeMailBinding(component, view);
                }
                break;
            case R.layout.fragment_recylebin:
                if ("layout/fragment_recylebin_0".equals(tag)) {
                    return new DriveMainBinding(component, view);
                }
                break;
            case R.layout.fragment_set_new_pwd_for_forget_pwd:
                if ("layout/fragment_set_new_pwd_for_forget_pwd_0".equals(tag)) {
                    return new SetPasswordBinding(component, view);
                }
                break;
            case R.layout.fragment_two_factor_auth_option:
                if ("layout/fragment_two_factor_auth_option_0".equals(tag)) {
                    return new VerificationBinding(component, view);
                }
                break;
            case R.layout.fragment_two_factor_verification:
                if ("layout/fragment_two_factor_verification_0".equals(tag)) {
                    return new VerificationCodeBinding(component, view);
                }
                break;
            case R.layout.history_drive_filter_sorting_fragment:
                if ("layout/history_drive_filter_sorting_fragment_0".equals(tag)) {
                    return new FilterOptionsBinding(component, view);
                }
                break;
            case R.layout.layout_drive_option:
                if ("layout/layout_drive_option_0".equals(tag)) {
                    return new TextCaptionBinding(component, view);
                }
                break;
            case R.layout.layout_header_title_options:
                if ("layout/layout_header_title_options_0".equals(tag)) {
                    return new FolderOptionsBindingImpl(component, view);
                }
                break;
            case R.layout.layout_header_with_title_dropdown:
                if ("layout/layout_header_with_title_dropdown_0".equals(tag)) {
                    return new TitleBarBindingImpl(component, view);
                }
                break;
            case R.layout.layout_progress_bar:
                if ("layout/layout_progress_bar_0".equals(tag)) {
                    return new ProgressBarBindingImpl(component, view);
                }
                break;
            case R.layout.layout_recyle_header_with_title:
                if ("layout/layout_recyle_header_with_title_0".equals(tag)) {
                    return new InfoCardBindingImpl(component, view);
                }
                break;
            case R.layout.merge_float_button:
                if ("layout/merge_float_button_0".equals(tag)) {
                    return new FloatButtonImageBinding(component, view);
                }
                break;
            case R.layout.row_bottom_sheet:
                if ("layout/row_bottom_sheet_0".equals(tag)) {
                    return new FileItemBinding(component, view);
                }
                break;
            case R.layout.row_filter_sorting:
                if ("layout/row_filter_sorting_0".equals(tag)) {
                    return new RadioItemBinding(component, view);
                }
                break;
            case R.layout.row_flcm_filter_sorting:
                if ("layout/row_flcm_filter_sorting_0".equals(tag)) {
                    return new MoreItemBinding(component, view);
                }
                break;
        }
        // Only a handled layout id with a non-matching tag gets here. getResourceEntryName turns
        // the id back into its name, so for row_bottom_sheet tagged "x" the message reads "The tag
        // for row_bottom_sheet is invalid. Received: x".
        throw new IllegalArgumentException("The tag for "
                + view.getResources().getResourceEntryName(layoutId) + " is invalid. Received: " + tag);
    }

    /**
     * The overload for an array of root views returns null for every input, so none of these
     * layouts is bound through it.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // The ternary keeps a null tag away from the map lookup; a null or unknown tag both leave
        // layoutId null.
        Integer layoutId = tag == null ? null : LAYOUT_IDS.get(tag);
        // Unboxing happens only for a found value; a miss returns 0, which is never a valid
        // resource id. For example, "layout/fragment_generic_0" gives R.layout.fragment_generic,
        // and "layout/fragment_generic_1" gives 0.
        return layoutId == null ? 0 : layoutId;
    }

    /**
     * Returns null for every localId, so no BR id is ever turned into a name by this mapper.
     */
    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
