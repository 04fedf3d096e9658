// Stand-in for the game's KeyBinding: presses queue up and are taken one a call.
package net.minecraft;

public class class_304 {
    private int timesPressed;

    /**
     * All arguments are dropped, unlike the game's binding, so only press() counts presses.
     */
    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
    }

    public void press() {
        timesPressed++;
    }

    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }
}
