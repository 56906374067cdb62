package data;

/** Receives the events of ListenerRegistry. */
public interface EventListener {
	void onEvent(ParamMap ev);
}
