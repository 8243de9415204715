/*
 * Abstract base implementing Adapter, with no members of its own.
 */
package com.elvator.haoyoujie.adapter;

public abstract class RollNavigationBarAdapter implements Adapter  {

}
