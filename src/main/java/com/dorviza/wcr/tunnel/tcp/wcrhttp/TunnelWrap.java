/*
 * Holds one server-side tunnel session for a JMS user and moves it through UN_AUTH, AUTH, RUNNING
 * and CLOSED. The constructor prepares the expected challenge answer and the session key.
 * authenticate compares the client's answer and hands out the key. init then starts a
 * WCRServerController actor and registers it with the tunnel manager under a binding policy, and
 * data relays each HTTP payload to that actor and blocks for its reply. State changes happen in
 * synchronized methods, and state and controller are volatile so the unsynchronized data method
 * sees them.
 */
package com.dorviza.wcr.tunnel.tcp.wcrhttp;

import com.dorviza.util.ThreadLocalResources;
import com.dorviza.util.actors.Actor;
import com.dorviza.util.actors.ActorFactory;
import com.dorviza.util.actors.ActorGenerator;
import com.dorviza.util.actors.ActorRef;
import com.dorviza.util.actors.ID;
import com.dorviza.wcr.tunnel.tcp.api.BindingSettings;
import com.dorviza.wcr.tunnel.tcp.api.PolicyRefusalException;
import com.dorviza.wcr.tunnel.tcp.api.TunnelException;
import com.dorviza.wcr.tunnel.tcp.api.TunnelManger;
import com.dorviza.wcr.tunnel.tcp.api.TunnelSettings;
import com.dorviza.wcr.tunnel.tcp.impl.DefaultTunnelPolicy;
import com.dorviza.wcr.tunnel.tcp.impl.DefaultTunnelSettings;
import com.dorviza.wcr.tunnel.tcp.impl.actor.ActorTransport;
import com.dorviza.webcenter.jms.JMSBaseObject;
import com.dorviza.webcenter.jms.JMSUserManagerBean;
import com.dorviza.webcenter.log.LogMgr;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.security.Key;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TunnelWrap {

	private static final Logger log = LogMgr.getLogger(TunnelWrap.class);

    /**
     * FAKE marks an instance built for an unknown or blocked user; only close moves it out of
     * FAKE, so such an instance never authenticates or runs.
     */
    public enum State {
		FAKE, UN_AUTH, AUTH, RUNNING, CLOSED
	}

	final ID id = ID.newRandomID();

	final Key key;

	private final byte[] awnser;

	private volatile State state = State.UN_AUTH;

	final int maxContentLenght;

	final int maxSendWindow;

	private final TunnelManger tm;
	private final JMSBaseObject jmsUser;
	private final String providedUserName;

	private volatile ActorRef controller = null;

    public TunnelWrap(final TunnelManger tm, final JMSBaseObject jmsUser, final String providedUserName,
                      final byte[] challengeData, final int maxContentLenght, final int maxSendWindow) {
		// The claimed name must equal the stored user ID and the user must not be blocked;
		// otherwise every user-related field stays null and the instance is FAKE, whose
		// authenticate still returns null after the usual delay.
		if (providedUserName.equals(jmsUser.getUserID()) && jmsUser.isBlocked() == false) {
			this.tm = tm;
			this.jmsUser = jmsUser;
			this.providedUserName = providedUserName;

			this.awnser = S2.computeAnswer(this.jmsUser.getUserID(), this.jmsUser.getPassword(), challengeData);
			// The key computation takes the answer as an input, so the answer has to be computed
			// first.
			this.key = S2.computeKey(this.jmsUser.getUserID(), this.jmsUser.getPassword(), challengeData, this.awnser);
		} else {
			this.tm = null;
			this.jmsUser = null;
			this.providedUserName = null;

			this.state = State.FAKE;
			this.key = null;
			this.awnser = null;

            log.log(Level.SEVERE, "faulty or blocked (modern) tunneling user: {0}", providedUserName);
		}

		this.maxContentLenght = maxContentLenght;
		this.maxSendWindow = maxSendWindow;

	}

	/**
	 *
	 * @param answer
	 * @return key, or null (if not authenticated)
	 */
	@SuppressFBWarnings(value="SWL_SLEEP_WITH_LOCK_HELD", justification="yes, in general wait would be better, but in this case we actually want to keep lock requester waiting, only the case if auth failed")
	public synchronized Key authenticate(final byte[] answer, final JMSUserManagerBean bean) {
		// Only a matching answer while in UN_AUTH returns the key; in any other state, including
		// FAKE and AUTH after an earlier success, the call falls through to the delay and returns
		// null, so a key is handed out at most once.
		if (this.state == State.UN_AUTH) {
			if (Arrays.equals(this.awnser, answer)) {
				this.state = State.AUTH;
				return this.key;
			} else {
                log.log(Level.SEVERE, "faulty (modern) tunneling password for user: {0}", this.jmsUser.getUserID());

				// A wrong answer blocks the user only when upstream tunneling is allowed for them;
				// state stays UN_AUTH, so this instance accepts another attempt.
				if (this.jmsUser.isUpstream()) {
					// block user, and warn

                    log.log(Level.WARNING,
                            "user {0} permitted upstream tunneling and will be blocked because of faulty password",
                            this.jmsUser.getUserID());
					bean.blockUser(this.jmsUser.getUserID());

				}
				// FIXME warn if in JMS it was allowed for downstream (he shuold
				// know better)

			}
		}
		// wait a short random time upon failure, to slow down
		// dictionary attacks....
		try {
			// The sleep lasts 1 to 99 milliseconds. It runs while holding this monitor, so
			// concurrent calls on the same instance queue behind it.
			Thread.sleep(1 + ThreadLocalResources.getLocalSecureRandom().nextInt(99));
		} catch (final InterruptedException e) {
            // An interrupt only shortens the delay; it is logged and the method still returns
            // null.
            log.log(Level.SEVERE, "unexpected", e);
		}
		return null;
	}

	public synchronized boolean init() {
		if (this.state == State.AUTH) {
			// Each successful call creates a new controller actor on the tunnel manager's
			// executor, sized by this instance's content length and send window limits.
			this.controller = ActorFactory.newActor(this.tm.exec(), new ActorGenerator() {
				@Override
				public Actor generate(final ID id) {
						return new WCRServerController(TunnelWrap.this.maxContentLenght,
								TunnelWrap.this.maxSendWindow);
				}
			});

			final ActorTransport at = new ActorTransport(this.controller, this.controller, this.tm.exec(),
					this.controller.awaitHandle());

			try {
				this.tm.serverTunnel(at, new DefaultTunnelSettings(
						this.providedUserName, new DefaultTunnelPolicy() {
							@Override
							public void allowBinding(final TunnelManger tm, final TunnelSettings tunnelSettings,
									final BindingSettings bindingSettings) throws PolicyRefusalException {
								// The default policy checks run first, so their refusals still
								// apply; then a binding with downStream() true passes only if
								// isUpstream() is true, and any other binding only if
								// isDownstream() is true.
								super.allowBinding(tm, tunnelSettings, bindingSettings);
								if (bindingSettings.downStream()) {
									if (!TunnelWrap.this.jmsUser.isUpstream()) {
										throw new PolicyRefusalException("upstream binding not allowed for this user");
									}
								} else {
									if (!TunnelWrap.this.jmsUser.isDownstream()) {
										throw new PolicyRefusalException(
												"downstream binding not allowed for this user");
									}
								}
							}
						}));
				// RUNNING is set only after serverTunnel returns without exception, and data
				// forwards nothing before that.
				this.state = State.RUNNING;

				return true;
			} catch (final TunnelException e) {
				// FIXME probably 500 or 404?
				// FIXME so close this here... , and probably from the managing
				// path also
                log.log(Level.SEVERE, "failed to init tunnel", e);
				// The actor is finished and dropped, but state stays AUTH, so a later init call
				// tries again with a new actor.
				this.controller.finish();
				this.controller = null;
				return false;
			}

		} else {
			return false;
		}
	}

	public synchronized void close() {

		// FIMXE remove under active management...

		if (this.controller != null) {
			this.controller.finish();
		}
		// close applies from any state; since data checks for RUNNING, every later data call
		// throws.
		this.state = State.CLOSED;

	}

	public HttpProtocol.Data data(final HttpProtocol.Data data) {
		if (this.state == State.RUNNING) {

			final WCRServerController.DataExchangeMsg dx = new WCRServerController.DataExchangeMsg(data);

			this.controller.send(dx, dx.out);

			// FIXME configure timeout
			try {
				// Waits at most five minutes for the reply in dx.out; an interrupt, timeout or
				// failed reply all surface as IllegalStateException carrying the cause.
				return dx.out.get(5, TimeUnit.MINUTES);
			} catch (InterruptedException | TimeoutException | ExecutionException e) {
				throw new IllegalStateException("failed to retrieve data", e);
			}

		}
		throw new IllegalStateException("Tunnel not running");
	}

}
