// Stand-in for Inverce Mod's IFunction (not served): a one-argument function.
package com.inverce.mod.core.functional;

public interface IFunction<T, R> {
    R apply(T t);
}
