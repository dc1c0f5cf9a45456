/*
 * Runs the sign-in path as a single test and prints the welcome text and store name shown on the
 * home screen, for inspection rather than assertion.
 */
package cn.jalvidex.merchant;

import cn.jalvidex.merchant.activity.MainActivity;

import org.junit.Test;

/**
 * The app's start in its host here (README): Robolectric launches the manifest's launcher screen with
 * the server's stand-in running, signs in with the stand-in's start account as a user would, and
 * prints what the home screen then shows. Not one of the tests: run it with
 * {@code mvn -q test -Dtest=Start}.
 */
public class Start extends AppTestBase {

	@Test
	public void start() {
		MainActivity home = signIn();
		System.out.println("Home screen: " + text(home, R.id.tv_welcome) + " | " + text(home, R.id.tv_shopname));
	}
}
