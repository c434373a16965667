/*
 * Checks that PrefManager keeps each setting in storage shared by all its instances. Values
 * written through one instance are read back by a separately built one. A fresh app reads numbers
 * as 0 and texts as empty strings.
 */
package belrilio.info.bigdbizvegetable;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefManagerTest {

    @Test
    public void eachSettingIsReadBackByAnotherInstanceAndUnsetReadsEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        PrefManager unset = new PrefManager(context);
        assertEquals(0, unset.ncount());
        assertEquals(0, unset.UID());
        // Joining the six texts checks them all at once, since a null among them would show up as
        // the word null.
        assertEquals("", unset.Username() + unset.Email() + unset.Mobile() + unset.Contact() + unset.Company() + unset.Subscribed());
        PrefManager writer = new PrefManager(context);
        writer.setcount(3);
        writer.setUID(7);
        writer.setUsername("asha");
        writer.setEmail("asha@mail.example");
        writer.setMobile("9876543210");
        writer.setContact("Asha K");
        writer.setCompany("Vegetable Shop");
        writer.setSubscribed("yes");
        // A new instance is used so the check cannot pass on values held only in the writer
        // object.
        PrefManager reader = new PrefManager(context);
        assertEquals(3, reader.ncount());
        assertEquals(7, reader.UID());
        assertEquals("asha", reader.Username());
        assertEquals("asha@mail.example", reader.Email());
        assertEquals("9876543210", reader.Mobile());
        assertEquals("Asha K", reader.Contact());
        assertEquals("Vegetable Shop", reader.Company());
        assertEquals("yes", reader.Subscribed());
    }
}
