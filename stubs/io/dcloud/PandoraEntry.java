package io.dcloud;

import android.app.Activity;

/**
 * Stand-in for the uni-app runtime's entry activity, which would host the app's pages.
 */
public class PandoraEntry extends Activity {

}
