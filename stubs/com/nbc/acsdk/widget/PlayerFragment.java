/*
 * Stand-in for the streaming SDK's player view, a renderer that is not rebuilt here: a plain
 * Fragment with nothing more.
 */
package com.nbc.acsdk.widget;

public class PlayerFragment extends android.app.Fragment {
}
