package config;

public abstract class RawResources {
	/** Engine name of the network voice. */
	public static final String src_net = "inet_engine";
}
