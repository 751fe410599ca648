/*
 * Declares no fields or methods, so its instances carry no state.
 */
package com.tencent.code.intel.providers.lineMaker;

public class ChatHintSettings {
}
