// Stand-in for the host API (git4idea.repo.GitRemote): only what the plug-in uses.
package git4idea.repo;

import java.util.List;

public class GitRemote {
    private final String name;
    private final List<String> urls;
    private final List<String> pushUrls;

    public GitRemote(String name, List<String> urls, List<String> pushUrls) {
        this.name = name;
        this.urls = urls;
        this.pushUrls = pushUrls;
    }

    public String getName() {
        return name;
    }

    public String getFirstUrl() {
        return urls.isEmpty() ? null : urls.get(0);
    }

    public List<String> getPushUrls() {
        return pushUrls;
    }
}
