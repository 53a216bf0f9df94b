package app.res.view.ids;

import static org.junit.Assert.assertEquals;

import com.lansabex.brity.drive.R;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.Test;

/** The code finds views by the numbers in ViewIds; the resources must give each name that number. */
public class ViewIdsTest {
    @Test
    public void everyViewIdEqualsTheResourceIdOfItsName() throws Exception {
        int checked = 0;
        for (Class<?> table : new Class<?>[] {ViewIds.class, app.backpress.ViewIds.class}) {
            for (Field field : table.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) continue;
                assertEquals(field.getName(), field.getInt(null), R.id.class.getField(field.getName()).getInt(null));
                checked++;
            }
        }
        assertEquals(1595, checked);
    }
}
