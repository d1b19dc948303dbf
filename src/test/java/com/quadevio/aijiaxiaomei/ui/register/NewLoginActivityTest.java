/*
 * Builds NewLoginActivity directly with Robolectric, without the shared job base or a backend.
 * Checks that it opens on the password form, with the switch label offering the SMS form. Clicking
 * the switch then shows the "experience" fragment, hides the "account" one and changes the label.
 * The main looper is idled after setup and after the click, so the activity's fragment
 * transactions have run before the fragment manager is queried.
 */
package com.quadevio.aijiaxiaomei.ui.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quadevio.aijiaxiaomei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A visitor sent to log in (MainActivity.toLoginActivity) finds both login forms. */
@RunWith(RobolectricTestRunner.class)
public class NewLoginActivityTest {

    @Test
    public void aVisitorFindsThePasswordFormAndSwitchesToTheSmsForm() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewLoginActivity.class);
        NewLoginActivity activity = Robolectric.buildActivity(NewLoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fl_login);
        assertTrue(shown instanceof AccountLoginFragment);
        assertEquals("新用户体验", ((TextView) activity.findViewById(R.id.tv_account)).getText().toString());

        // The fragments are looked up by the tags the activity gave them; after the switch the
        // password fragment is still there but hidden, not removed.
        activity.findViewById(R.id.ll_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment account = activity.getSupportFragmentManager().findFragmentByTag("account");
        Fragment sms = activity.getSupportFragmentManager().findFragmentByTag("experience");
        assertTrue(sms instanceof ExperienceLoginFragment);
        assertTrue(account.isHidden());
        assertFalse(sms.isHidden());
        assertEquals("账号密码登录", ((TextView) activity.findViewById(R.id.tv_account)).getText().toString());
    }
}
