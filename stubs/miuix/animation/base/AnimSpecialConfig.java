// Stand-in for the outside UI framework's miuix.animation.base.AnimSpecialConfig: an AnimConfig that applies to one
// property of a transition.
package miuix.animation.base;

public class AnimSpecialConfig extends AnimConfig {

    public AnimSpecialConfig() {
    }

    public AnimSpecialConfig(AnimConfig src) {
        super(src);
    }
}
