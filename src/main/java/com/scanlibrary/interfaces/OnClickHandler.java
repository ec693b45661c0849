package com.scanlibrary.interfaces;

/**
 * Click callback that hands on two values, such as a position and its item.
 */
public interface OnClickHandler<T, U> {
    void onClick(T t, U u);
}
