// Stands for kotlin.jvm.functions.Function0 as R8 left it (invoke() named call()).
package functions;

public interface NoArgAction {
    Object call();
}
