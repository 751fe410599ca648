/*
 * Single-method callback, implementable as a lambda, that receives a string through onChange.
 */
package com.tencent.code.intel.ui.sidebar.ut.components;

@FunctionalInterface
interface OnDocumentChange {
    void onChange(String text);
}
