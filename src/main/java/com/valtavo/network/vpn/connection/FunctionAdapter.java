/*
 * Wraps a Kotlin Function1 as an RxJava Function, forwarding each apply call unchanged to invoke.
 */
package com.valtavo.network.vpn.connection;

import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function1;

final class FunctionAdapter implements Function {
    private final Function1 function;

    @Override
    public final Object apply(Object value) {
        return this.function.invoke(value);
    }

    FunctionAdapter(Function1 function) {
        this.function = function;
    }
}
