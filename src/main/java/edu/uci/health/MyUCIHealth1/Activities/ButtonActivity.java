/*
 * Shows a screen of buttons whose models arrive as an array in the launching intent's extra. Just
 * before the first draw, each FrameLayout child of the linear layout is paired in order with the
 * next model, given its icon and title, and wired so a tap passes that model to ButtonTapped.
 * Frames left over once the models run out are hidden.
 */
package edu.uci.health.MyUCIHealth1.Activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import edu.uci.health.MyUCIHealth1.MHApplication;
import edu.uci.health.MyUCIHealth1.MHConfiguration;
import edu.uci.health.MyUCIHealth1.R;

public class ButtonActivity extends MHActivity {
    /**
     * Intent extra key under which the launching code must put an MHButton array, since the value
     * is cast to that type below.
     */
    public static String EXTRA_BUTTONS = "BUTTONS";

    private MHConfiguration.MHButton[] buttons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_button);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The pre-draw loop reads buttons.length without a null check, so the extra is expected to
        // be present.
        buttons = (MHConfiguration.MHButton[])getIntent().getSerializableExtra(EXTRA_BUTTONS);

        final LinearLayout linearLayout = findViewById(R.id.linearlayout);

        // Create background
        CreateGradient(linearLayout.getRootView());

        ViewTreeObserver vto = linearLayout.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes the setup run on the first draw only, not on
                // every frame.
                linearLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                int buttonIndex = 0;
                // Children that are not FrameLayouts are skipped without using up a model, so i
                // counts children while buttonIndex counts models.
                for (int i = 0; i < linearLayout.getChildCount(); i++) {
                    if (linearLayout.getChildAt(i) instanceof FrameLayout) {
                        FrameLayout button = (FrameLayout) linearLayout.getChildAt(i);
                        if (MHApplication.isLowResolution) {
                            ViewGroup.LayoutParams p = button.getLayoutParams();
                            // Low-resolution devices get a fixed 45 dp height, rounded up to whole
                            // pixels; with a logicalDensity of 1.5 that is 67.5, so 68 px.
                            p.height = (int) Math.ceil(45 * MHApplication.logicalDensity);
                            button.setLayoutParams(p);
                        }
                        // When the buttons run out, each spare frame is hidden but keeps its
                        // space.
                        if (buttons.length <= buttonIndex) {
                            button.setVisibility(View.INVISIBLE);
                            continue;
                        }
                        // Held in a final local so each click listener keeps its own model rather
                        // than reading a changing index.
                        final MHConfiguration.MHButton button_model = buttons[buttonIndex++];
                        setupLongButton(button, button_model.fontAwesomeCode, button_model.title, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ButtonTapped(button_model);
                            }
                        });
                    }
                }
                return true;
            }
        });
    }

}
