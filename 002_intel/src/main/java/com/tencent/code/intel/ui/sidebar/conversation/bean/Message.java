/*
 * A message exchanged with the chat view: a command naming its kind and a payload, serialised as
 * {"command": ..., "payload": ...}.
 */
package com.tencent.code.intel.ui.sidebar.conversation.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public abstract class Message<T> {

    private T payload;

    public abstract String getCommand();
}
