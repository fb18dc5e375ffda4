// Stands for kotlin.Unit: instance is the served Unit.INSTANCE.
package core;

import kotlin.Unit;

public final class Done {
    public static final Unit instance = Unit.INSTANCE;
}
