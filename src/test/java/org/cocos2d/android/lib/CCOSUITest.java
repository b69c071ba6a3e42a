/*
 * Checks that openURL starts a view intent, that showToast shows its text for the long duration,
 * and that each of the four dialogs hands its answer to the engine. The helpers reach the latest
 * AlertDialog, the view set on it, and its buttons.
 */
package org.cocos2d.android.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class CCOSUITest extends GameTest {
	private AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The views that the caller's layout holds, in the latest dialog.
	 */
	private ViewGroup body() {
		return (ViewGroup) shadowOf(dialog()).getView();
	}

	private void click(int button) {
		dialog().getButton(button).performClick();
	}

	@Test
	public void openURLStartsAViewIntentAndShowToastShowsTheText() {
		mJni.openURL("https://example.com/");
		Intent view = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.com/"), view.getData());

		mJni.showToast("Level up!");
		assertEquals("Level up!", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void eachDialogSendsItsAnswerToTheEngine() {
		Natives.clear();
		// The alert's only button reads OK, and cancelling it still reports onAlert.
		mJni.alert("Level complete", "");
		assertEquals("OK", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog().cancel();
		settle();

		mJni.confirm("Restart?", "", "");
		// The confirm's negative button reads No, and clicking it is recorded as onConfirm 1.
		assertEquals("No", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		click(DialogInterface.BUTTON_NEGATIVE);
		settle();

		// The first child of the prompt's body is its EditText; text typed there comes back on the
		// positive button, and the negative button gives null.
		mJni.prompt("Name", "Bob", "", "");
		((EditText) body().getChildAt(0)).setText("Alice");
		click(DialogInterface.BUTTON_POSITIVE);
		mJni.prompt("Name", "Bob", "", "");
		click(DialogInterface.BUTTON_NEGATIVE);
		settle();

		mJni.menu("Power-ups", new String[] {"Bomb", "Rainbow"}, "");
		// Clicking the body's third child gives onMenu 1, the index of Rainbow, and the positive
		// button with no item chosen gives -1.
		body().getChildAt(2).performClick();
		mJni.menu("Power-ups", new String[] {"Bomb", "Rainbow"}, "");
		click(DialogInterface.BUTTON_POSITIVE);
		settle();

		// All six answers reached the GL thread in the order the dialogs closed.
		assertEquals(List.of("onAlert", "onConfirm 1", "onPrompt Alice", "onPrompt null", "onMenu 1", "onMenu -1"), Natives.calls());
	}
}
