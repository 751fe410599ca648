/*
 * Message-bus topic and listener interface; subscribers implement onProductConfigChange and are
 * called when the topic's publisher is used.
 */
package com.tencent.code.intel.listener;

import com.intellij.util.messages.Topic;

/**
 * product config change notifier
 */
public interface ProductConfigChangeNotifier {
    Topic<ProductConfigChangeNotifier> TOPIC = Topic.create(" com.tencent.code.intel.listener.copilot.activity.notifier", ProductConfigChangeNotifier.class);

    void onProductConfigChange();

}
