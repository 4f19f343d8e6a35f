package com.galronor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.galronor.activities.LoadActivity;
import com.galronor.handlers.LoadingHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J1: the app starts in its host on the server-code prompt; an empty code is refused. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnCodePromptAndAsksAgainForAnEmptyCode() {
        LoadActivity activity = Robolectric.setupActivity(LoadActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RuntimeEnvironment.getApplication() instanceof com.galronor.application.TvApplication);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertNotNull(prompt.findViewById(R.id.userInput));

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.code_empty), ShadowToast.getTextOfLatestToast());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(prompt, again);
        assertTrue(again.isShowing());
        assertEquals("", ((EditText) again.findViewById(R.id.userInput)).getText().toString());
    }

    @Test
    public void theLoadingScreenTakesThePromoRotationMessage() {
        LoadActivity activity = Robolectric.setupActivity(LoadActivity.class);
        LoadingHandler handler = ReflectionHelpers.getField(activity, "myLodingHandler");
        handler.sendEmptyMessage(LoadingHandler.MESSAGE_CHANGE);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }
}
