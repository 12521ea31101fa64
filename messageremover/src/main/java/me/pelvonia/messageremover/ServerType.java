/*
 * Defines two server kinds, each holding a page address string that getDevPage returns.
 */
package me.pelvonia.messageremover;

public enum ServerType {

	/**
	 * Both constants hold the same address, so either type gives the same page.
	 */
	CRAFTBUKKIT("http://www.spigotmc.org/resources/message-remover.1400/"), SPIGOT("http://www.spigotmc.org/resources/message-remover.1400/");

	private String devPage;

	private ServerType(String devPage) {
		this.devPage = devPage;
	}

	public String getDevPage() {
		return devPage;
	}
}
