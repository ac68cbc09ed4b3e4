/*
 * Given an app class name, returns that network's registry, or null when the class doesn't belong
 * to it.
 */
package com.dalrito.adboost.mediation;

public interface NetworkFactory {

    AdNetRegistry createNetwork(String className);
}
