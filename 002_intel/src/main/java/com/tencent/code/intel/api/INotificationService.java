/*
 * Declares the notices shown to the user for a Project. Every method takes the target Project
 * first, then only the data that notice needs, such as a login URL, a user name, message text, a
 * file path with a success flag, or language and testGenTool strings. Version notices reuse nested
 * types from the NewVersionNfResponse and UpdateFailNfResponse beans.
 */
package com.tencent.code.intel.api;

import com.intellij.openapi.project.Project;
import com.tencent.code.intel.bean.response.Notification.NewVersionNfResponse;
import com.tencent.code.intel.bean.response.Notification.UpdateFailNfResponse;

public interface INotificationService {
    void loginTips(Project project, String oauthLoginUrl);

    void loggedIn(Project project, String userName);

    void loggedOut(Project project);

    void tokenTimeout(Project project);

    void tokenErr(Project project);

    /**
     * versionUpdate takes the nested Version type plus a flag saying whether the current version
     * needs updating.
     */
    void versionUpdate(Project project, NewVersionNfResponse.Version version, boolean currentVersionNeedToUpdate);

    void versionCheckFail(Project project, UpdateFailNfResponse.Reason reason);

    void activated(Project project);

    void deactivated(Project project);

    void oneTips(Project project, String tips, boolean closeCompletion);

    void expiredTips(Project project, String tips, int displayExpiredDays);

    void rebootTips(Project project, String tips);

    void exportConversation(Project project, String filePath, boolean isSuccess);

    void importConversation(Project project, String filePath, boolean isSuccess);

    void showPrivacyPolicy(Project project);

    void showRealNameAuth(Project project);

    void showTrialQuotaFull(Project project);

    void showFullLineCompletion(Project project);

    void showLoginErrInfo(Project project, String errMessage, boolean isOnline);

    void showAiCommitGenerateSuccess(Project project);

    void showCustomErrorInfo(Project project, String errMessage);

    void initializeFail(Project project);

    void showUtEnvNotification(Project project, String targetLanguage, String testGenTool, String hint);

    void showUtResultNotification(Project project, String testGenTool, String label);
}
