// Stands for kotlin.jvm.internal.FunctionReferenceImpl (served); the trailing options argument is not kept.
package runtime;

import kotlin.jvm.internal.FunctionReferenceImpl;

public class MethodRef extends FunctionReferenceImpl {
    public MethodRef(int arity, Object receiver, Class owner, String name, String signature, int flags, int options) {
        super(arity, receiver, owner, name, signature, flags);
    }
}
