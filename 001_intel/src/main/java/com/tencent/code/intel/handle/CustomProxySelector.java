/*
 * A ProxySelector that returns the same proxy for every URI, parsed once from a URL string. The
 * scheme prefix picks an HTTP or SOCKS type. If parsing fails, no proxy is stored and every URI
 * connects directly.
 */
package com.tencent.code.intel.handle;

import com.tencent.code.intel.manager.LogManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

//使用固定代理地址的代理选择器

public class CustomProxySelector extends ProxySelector {
	private Proxy customProxy;

	public CustomProxySelector(String proxyAddress) {

		try {
			URI proxyUri = new URI(proxyAddress);
			customProxy = new Proxy(getProxyType(proxyAddress),new InetSocketAddress(proxyUri.getHost(), proxyUri.getPort()));

		} catch (Exception e) {
			customProxy=null;
			LogManager.warn(CustomProxySelector.class,"Invalid proxy address, proxy ignored and connecting directly: " + e.getClass().getName());
		}
	}

	@Override
	public List<Proxy> select(URI uri) {
		// A null proxy means direct connections; the list always holds exactly one entry.
		if(customProxy==null){
			return Collections.singletonList(Proxy.NO_PROXY);
		}else{
			return Collections.singletonList(customProxy);
		}
	}

	@Override
	public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
		// Only logs the failure; the stored proxy is kept for later selections.
		LogManager.warn(CustomProxySelector.class,"Failed to connect to proxy," + ioe.toString() + "uri: " + uri.toString() + "sa: " + sa.toString());
	}

	/**
	 * 得到代理的类型
	 *
	 * @param proxyUrl 代理网址
	 * @return 返回 Proxy.Type
	 */
	public Proxy.Type getProxyType(String proxyUrl) {
		if (proxyUrl.startsWith("http://") || proxyUrl.startsWith("https://")) {
			return Proxy.Type.HTTP;
		} else if (proxyUrl.startsWith("socks4://") || proxyUrl.startsWith("socks5://")||proxyUrl.startsWith("socks5h://")) {
			return Proxy.Type.SOCKS;
		} else {
			return Proxy.Type.DIRECT;
		}
	}

	/**
	 * 提供给外部类获取此代理实例
	 * @return customProxy
	 */
	public Proxy getCustomProxy(){
		return this.customProxy;
	}
}
