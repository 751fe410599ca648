/*
 * Defines an application-wide message bus topic whose subscribers get an onLoginFinished callback.
 */
package com.tencent.code.intel.bean.userGuide;

import com.intellij.util.messages.Topic;

public interface UserGuideStepChangeNotifier {
    @Topic.AppLevel
    Topic<UserGuideStepChangeNotifier> TOPIC =
            Topic.create("com.tencent.code.intel.userGuide.change.notifier", UserGuideStepChangeNotifier.class);

    public void onLoginFinished();
}
