/*
 * Lets the user pick one of four dialing modes, shown as four switches that behave like a radio
 * group, and keeps the choice as an int under the "call_type" preference. init() reads the stored
 * value once to set the switches, then installs a listener on each switch. Each listener's
 * toggleToOn writes its own constant back, so the preference and the switches agree after any
 * change. The constants double as the stored values, so renumbering them changes how saved choices
 * are read back.
 */
package com.tormeria.activity;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.tormeria.R;
import com.tormeria.activity.weight.SwitchView;
import com.tormeria.util.SharePreferce;

public class CallSettingActivity extends BaseActivity {
    /**
     * Values stored under "call_type"; each names the switch init() turns on and is written back
     * by that switch's listener. 0 is also the default read when nothing is stored.
     */
    public static final int RADIO_SMART_DIAL = 0;
    public static final int RADIO_DEFAULT_DIRECT = 1;
    public static final int RADIO_DEFAULT_CALLBACK = 2;
    public static final int RADIO_YOURSELF_CHOICE = 3;

    private RadioGroup mRadioGroup;
    private SwitchView smart_dial;
    private SwitchView default_direct;
    private SwitchView default_callback;
    private SwitchView yourself_choice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init() runs, because init() looks up the switches with
        // findViewById.
        setContentView(R.layout.call_setting_layout);
        this.setToolbarTitle("拨号设置");

        init();
    }

    private void init() {
        // With no saved preference the default 0 selects RADIO_SMART_DIAL, so a first visit shows
        // smart dial on.
        int types = SharePreferce.getInstance(getApplicationContext()).getInt("call_type", 0);
        smart_dial = (SwitchView) this.findViewById(R.id.smart_dial);
        default_direct = (SwitchView) this.findViewById(R.id.default_direct);
        default_callback = (SwitchView) this.findViewById(R.id.default_callback);
        yourself_choice = (SwitchView) this.findViewById(R.id.yourself_choice);

        // Only the switch matching the stored call type is turned on, the others off
        switch (types) {
            // A stored value outside 0 to 3 matches no case, so all four switches keep the state
            // the layout gave them.
            case RADIO_SMART_DIAL:
                smart_dial.toggleSwitch(SwitchView.STATE_SWITCH_ON);
                default_direct.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
                default_callback.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
                yourself_choice.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
                break;
            // Example: a stored 1 lands here, leaving only default_direct on.
            case RADIO_DEFAULT_DIRECT:
                smart_dial.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
                default_direct.toggleSwitch(SwitchView.STATE_SWITCH_ON);
                default_callback.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
                yourself_choice.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
                break;
            case RADIO_DEFAULT_CALLBACK:
                smart_dial.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
                default_direct.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
                default_callback.toggleSwitch(SwitchView.STATE_SWITCH_ON);
                yourself_choice.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
                break;
            case RADIO_YOURSELF_CHOICE:
                smart_dial.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
                default_direct.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
                default_callback.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
                yourself_choice.toggleSwitch(SwitchView.STATE_SWITCH_ON);
                break;
        }

        // Each on-listener turns its own switch on, turns off any other switch that is on, and
        // then stores its constant. At most one switch stays on, and the preference always
        // names it. toggleToOff is empty, so switching off never changes the stored type.
        smart_dial.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                // The listener sets its own switch on explicitly; the getState() checks below read
                // the other switches, so each is toggled off only when it is currently on.
                smart_dial.toggleSwitch(SwitchView.STATE_SWITCH_ON);

                if (default_direct.getState() == SwitchView.STATE_SWITCH_ON) {
                    default_direct.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
                }
                if (default_callback.getState() == SwitchView.STATE_SWITCH_ON) {
                    default_callback.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
                }
                if (yourself_choice.getState() == SwitchView.STATE_SWITCH_ON) {
                    yourself_choice.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
                }
                // Example: with default_callback on, tapping smart dial turns default_callback off
                // and overwrites the stored 2 with 0.
                SharePreferce.getInstance(getApplicationContext()).setCache("call_type", RADIO_SMART_DIAL);
            }

            // Left empty, so switching the active option off keeps its stored value and init()
            // shows it on again on the next visit.
            @Override
            public void toggleToOff() {
            }
        });

        default_direct.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                if (smart_dial.getState() == SwitchView.STATE_SWITCH_ON) {
                    smart_dial.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
                }

                // Same pattern as the smart dial listener, except default_direct is turned on
                // after smart_dial is cleared; the stored value becomes 1.
                default_direct.toggleSwitch(SwitchView.STATE_SWITCH_ON);

                if (default_callback.getState() == SwitchView.STATE_SWITCH_ON) {
                    default_callback.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
                }
                if (yourself_choice.getState() == SwitchView.STATE_SWITCH_ON) {
                    yourself_choice.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
                }
                SharePreferce.getInstance(getApplicationContext()).setCache("call_type", RADIO_DEFAULT_DIRECT);
            }

            @Override
            public void toggleToOff() {
            }
        });

        default_callback.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                if (smart_dial.getState() == SwitchView.STATE_SWITCH_ON) {
                    smart_dial.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
                }
                if (default_direct.getState() == SwitchView.STATE_SWITCH_ON) {
                    default_direct.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
                }
                // Stores 2; on the next visit init() turns only default_callback on.
                default_callback.toggleSwitch(SwitchView.STATE_SWITCH_ON);

                if (yourself_choice.getState() == SwitchView.STATE_SWITCH_ON) {
                    yourself_choice.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
                }
                SharePreferce.getInstance(getApplicationContext()).setCache("call_type", RADIO_DEFAULT_CALLBACK);
            }

            @Override
            public void toggleToOff() {
            }
        });

        yourself_choice.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                if (smart_dial.getState() == SwitchView.STATE_SWITCH_ON) {
                    smart_dial.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
                }
                if (default_direct.getState() == SwitchView.STATE_SWITCH_ON) {
                    default_direct.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
                }
                if (default_callback.getState() == SwitchView.STATE_SWITCH_ON) {
                    default_callback.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
                }

                // Stores 3 once the other three are off.
                yourself_choice.toggleSwitch(SwitchView.STATE_SWITCH_ON);
                SharePreferce.getInstance(getApplicationContext()).setCache("call_type", RADIO_YOURSELF_CHOICE);
            }

            @Override
            public void toggleToOff() {

            }
        });
    }

}
