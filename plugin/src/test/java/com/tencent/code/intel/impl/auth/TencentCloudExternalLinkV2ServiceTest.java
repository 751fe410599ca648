/*
 * Checks two account paths of the sign-in services against a local HTTP server: a switch to
 * another enterprise account that the server refuses, and a re-login asked for before any account
 * is loaded. The refusal helper points the shared custom endpoint at that server and stores a
 * token that holds only a refresh token, so a switch calls the refresh route first and then the
 * enterprise login route. It returns the thrown exception so each test can check it. Notifications
 * are judged by counting the bus's list before the action and looking only at the entries added
 * after that count.
 */
package com.tencent.code.intel.impl.auth;

import com.intellij.notification.Notification;
import com.intellij.notification.Notifications;
import com.intellij.openapi.project.Project;
import com.sun.net.httpserver.HttpServer;
import com.tencent.code.intel.LspJobs;
import com.tencent.code.intel.api.IAuthService;
import com.tencent.code.intel.api.ICopilotSettingsService;
import com.tencent.code.intel.apibridge.BridgeProgram;
import com.tencent.code.intel.bean.response.auth.AccountInfo;
import com.tencent.code.intel.bean.response.auth.TokenInfo;
import com.tencent.code.intel.impl.CopilotSettingsService;
import com.tencent.code.intel.manager.LocaleManager;
import org.junit.jupiter.api.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TencentCloudExternalLinkV2ServiceTest {

    /**
     * Account switch refused by the sign-in server (an IP white list error, no data): the user is told why and the
     * current account and user id stay those of before the switch.
     */
    @Test
    void refusedSwitchKeepsTheAccountAndSaysWhy() throws Exception {
        TencentCloudExternalLinkV2Service service = new TencentCloudExternalLinkV2Service(LspJobs.project());
        AccountInfo before = service.getCurrAccountInfo();
        // userId is static, so it is shared by every service instance; reading it before the
        // switch lets the test prove the refusal left it alone.
        String userBefore = TencentCloudExternalLinkV2Service.userId;
        // The count taken here marks where this switch's notifications begin, so a matching
        // notification left by an earlier test cannot make the check pass.
        int shown = Notifications.Bus.getAll().size();
        Exception refused = refuseSwitch(service, "{\"code\":10080,\"msg\":\"address not in the white list\"}");
        // The refusal code from the server's JSON body (10080 here) is expected inside the
        // exception message, after a fixed prefix.
        assertTrue(refused.getMessage().startsWith("login to failed, code: 10080"), refused.getMessage());
        assertTrue(shownSince(shown, LocaleManager.get("ui.chat.answer.error_login.ip.white_list")));
        // assertSame demands the very same AccountInfo object, so even an equal replacement would
        // fail the test.
        assertSame(before, service.getCurrAccountInfo());
        assertEquals(userBefore, TencentCloudExternalLinkV2Service.userId);
    }

    /** The same refused switch in the domain sign-in mode keeps its current account too. */
    @Test
    void refusedDomainSwitchKeepsTheAccount() throws Exception {
        TencentCloudDomainService service = new TencentCloudDomainService(LspJobs.project());
        AccountInfo before = service.getCurrAccountInfo();
        // Uses a different refusal code (11213). Only the account is checked here, not the message
        // or the notification.
        refuseSwitch(service, "{\"code\":11213,\"msg\":\"no seat\"}");
        assertSame(before, service.getCurrAccountInfo());
    }

    /** Switches to enterprise e2 with a stored token; the sign-in server refreshes the token, then gives the refusal. */
    private static Exception refuseSwitch(IAuthService service, String refusal) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the endpoint.
        // A backlog of 0 asks for the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Code 0 with a new token pair makes the refresh succeed, so the switch goes on to the
        // enterprise login route that gives the refusal.
        answer(server, "/auth/token/refresh", "{\"code\":0,\"data\":{\"accessToken\":\"a2\",\"refreshToken\":\"r2\"}}");
        answer(server, "/login/enterprise/e2", refusal);
        server.start();
        ICopilotSettingsService settings = CopilotSettingsService.getInstance();
        // The endpoint and token read here are put back in the finally block, because later tests
        // read the same settings.
        String endpoint = settings.getCustomEndpoint();
        TokenInfo stored = settings.getTokenInfo();
        // A token with only a refresh token ("r1"). This is what the refresh route is there to
        // serve.
        TokenInfo token = new TokenInfo();
        token.setRefreshToken("r1");
        AccountInfo other = new AccountInfo();
        other.setUid("u2");
        other.setEnterpriseId("e2");
        try {
            settings.setCustomEndpoint("http://127.0.0.1:" + server.getAddress().getPort());
            settings.setTokenInfo(token);
            // The second argument of loginTo is null. assertThrows returns the exception it
            // caught, which becomes the helper's result.
            return assertThrows(Exception.class, () -> service.loginTo(other, null));
        } finally {
            settings.setCustomEndpoint(endpoint);
            settings.setTokenInfo(stored);
            // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
            server.stop(0);
        }
    }

    /** Re-login asked for before any account was loaded: the sign-in error is shown. */
    @Test
    void reLoginWithoutAccountAsksToSignInAgain() throws Exception {
        Project project = LspJobs.project();
        TencentCloudExternalLinkV2Service service = new TencentCloudExternalLinkV2Service(project);
        // Precondition: a freshly built service has no account, which is the case this test is
        // about.
        assertNull(service.getCurrAccountInfo(), "no account loaded yet");
        int shown = Notifications.Bus.getAll().size();
        service.reLogin(false, 0);
        assertTrue(shownSince(shown, LocaleManager.get("ui.chat.answer.error.auth")));
    }

    /**
     * Every request routed to this context gets status 200 and the fixed JSON, whatever its method
     * or body. The length header is the byte count of the UTF-8 body, not the number of characters
     * in the string.
     */
    private static void answer(HttpServer server, String path, String json) {
        server.createContext(path, exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    /**
     * Waits up to 5000 ms for at least one notification beyond the count, then checks whether any
     * notification added since then has exactly this content. Once the first new notification has
     * arrived, the check does not wait for more.
     */
    private static boolean shownSince(int shown, String content) {
        BridgeProgram.await("a notification", 5_000, () -> Notifications.Bus.getAll().size() > shown);
        List<Notification> all = Notifications.Bus.getAll();
        return all.subList(shown, all.size()).stream().anyMatch(n -> content.equals(n.getContent()));
    }
}
