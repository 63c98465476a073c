// Stand-in for TypeBuilder (ikidou:TypeBuilder, not served here): builds a generic
// java.lang.reflect.Type, e.g. List<Bean> or Map<String, String>, with Gson's
// TypeToken.getParameterized.
package ikidou.reflect;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * endSubType passes a sub builder's type to its parent; build on a still-open sub builder returns
 * that type, where ikidou's TypeBuilder throws.
 */
public class TypeBuilder {
    private final TypeBuilder parent;
    private final Class<?> raw;
    private final List<Type> args = new ArrayList<>();

    private TypeBuilder(Class<?> raw, TypeBuilder parent) {
        this.raw = raw;
        this.parent = parent;
    }

    public static TypeBuilder newInstance(Class<?> raw) {
        return new TypeBuilder(raw, null);
    }

    public TypeBuilder addTypeParam(Type type) {
        args.add(type);
        return this;
    }

    /** Opens a type argument that is itself generic (or plain, like a bean class). */
    public TypeBuilder beginSubType(Class<?> raw) {
        return new TypeBuilder(raw, this);
    }

    /** Closes the sub type and adds it to the enclosing builder's type arguments. */
    public TypeBuilder endSubType() {
        parent.args.add(type());
        return parent;
    }

    public Type build() {
        return type();
    }

    private Type type() {
        return args.isEmpty() ? raw : TypeToken.getParameterized(raw, args.toArray(new Type[0])).getType();
    }
}
