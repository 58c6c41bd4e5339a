/*
 * Turns single sign-on requests into WebCenter logins, logouts, session checks and credential
 * rechecks. authenticate asks the StubHub from SSOManagerBean which SSO instances the local
 * address and user may use, runs them in order, and passes each instance response to
 * ssoResponseToLoginResponse. That method maps a success, a custom HTTP reply or a failure to a
 * LoginResponse and stores failed login records. The session-based methods find the session
 * through AccessControlMgr by login ID and check that its SSO instance is still configured or
 * allowed. Signature rechecks load electronic signature settings, then go through
 * recheckSignature, which reuses an outcome kept in a PasswordRecheckCallScope before falling back
 * to checkSignature and recheckPassword.
 */
package com.dorviza.wcr.sso.mgmt;

import static com.dorviza.wcr.sso.mgmt.LoginResponse.singleEntryError;

import com.dorviza.util.StringUtils;
import com.dorviza.wcr.sso.mgmt.LoginResponse.Status;
import com.dorviza.wcr.sso.mgmt.StubHub.LocalizedSSOMgr;
import com.dorviza.wcr.ssoapi.http.SSOHttpRequest;
import com.dorviza.wcr.ssoapi.http.SSOHttpResponse;
import com.dorviza.wcr.ssoapi.instance.SSOInstance;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceWithPasswordRecheck;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceWithPostLoginValidation;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceWithUserInfo;
import com.dorviza.wcr.ssoapi.instance.SSOPasswordRecheckType;
import com.dorviza.wcr.ssoapi.plugapi.SSOAuthenticatonFailure;
import com.dorviza.wcr.ssoapi.plugapi.SSOResponse;
import com.dorviza.wcr.ssoapi.plugapi.SSOUserInfo;
import com.dorviza.webcenter.approval.UserCredentials;
import com.dorviza.webcenter.delegation.DelegationTMBean;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.enums.JwtTokenType;
import com.dorviza.webcenter.exceptions.NoLicenseException;
import com.dorviza.webcenter.exceptions.NotLicensedException;
import com.dorviza.webcenter.jwt.JWTManagerBean;
import com.dorviza.webcenter.licensing.LicenseTMBean;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.oauth.OAuthRegistryBean;
import com.dorviza.webcenter.oauth.TokenInfo;
import com.dorviza.webcenter.security.ElectronicSignatureSettings;
import com.dorviza.webcenter.security.ElectronicSignatureSettingsFactory;
import com.dorviza.webcenter.security.PasswordRecheckFeedback;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.FailedLoginRecord;
import com.dorviza.webcenter.src.root.FailedLoginRecordDB;
import com.dorviza.webcenter.src.root.Login;
import com.dorviza.webcenter.src.root.LoginMethod;
import com.dorviza.webcenter.src.root.LoginMethod.LoginBy;
import com.dorviza.webcenter.src.root.LoginMethod.LogoutBy;
import com.dorviza.webcenter.src.root.PasswordSettings;
import com.dorviza.webcenter.src.root.PasswordSettingsDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrTMBean;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import org.jooq.exception.DataAccessException;

/**
 * With bean-managed transaction management the container starts no transaction around these
 * methods.
 */
@Stateless(mappedName="webcenter/ejb/LoginService")
@LocalBean
@Remote(LoginService.class)
@TransactionManagement( value= TransactionManagementType.BEAN)
public class LoginServiceBean implements LoginService {

	
    private static final Logger log = LogMgr.getLogger(LoginServiceBean.class);
    /**
     * Holds the per-call WebCenter context: methods that touch the database call
     * setupWebCenterContext before getWebCenterContext and call releaseConnections in a finally
     * block, so early returns also free connections.
     */
    protected EjbSetup _setupUtil = new EjbSetup();

    /**
     * Shared by the methods here to find users by name, load them by ID and store updates from SSO
     * user info.
     */
    private final UserDB userDB = new UserDB();
	
	@EJB
	private SSOManagerBean ssoMgr;
	
    @EJB
    private LicenseTMBean licenseTMBean;

    @EJB
    private DelegationTMBean delegationTMBean;

    @EJB
    private JWTManagerBean jwtManager;

    @EJB
    private OAuthRegistryBean oauthRegistry;
    
    /**
     * If setupEnvironment throws, the cause is logged and rethrown as a CreateException, so the
     * container fails to create the bean instead of handing out one without an environment.
     */
    @PostConstruct
    private void ejbCreate() throws CreateException {
    	try{
    		_setupUtil.setupEnvironment();
    	}catch(Exception ex){
			log.log(Level.SEVERE, "While creating Bean ", ex);
			throw new CreateException(ex.getMessage());
		}
    }
    
	/**
	 * Maps an instance response by its runtime type. UserIdSuccesResponse becomes a login.
	 * SSOHttpResponse becomes SSOI_CUSTOM_RESP. SSOAuthenticatonFailure becomes LOGIN_PAGE with
	 * LOGINFAILED. A null response or any other type falls through to a generic "invalid login
	 * response" error. Error entries carry ssoiid when the failure belongs to the instance, and
	 * null for licensing and back-end failures.
	 */
	private LoginResponse ssoResponseToLoginResponse(AppContext ctx, SSOResponse ssoResp, 
			String hostURL, String remoteAdr, String ssoiid, LoginBy loginBy, boolean autoExpire, 
			StubHub hub, String localAddress){
		
		// This placeholder is replaced at the active-user check, so a NotLicensedException raised
		// before the user is loaded still stores a failed record with a user name.
		String userName = "Unknown User";
		
		if (ssoResp!=null){
			if (ssoResp instanceof UserIdSuccesResponse){
				try{
				
					UserIdSuccesResponse uidresp = (UserIdSuccesResponse)ssoResp;
					// Read only to name the configuration in the error tag when fetching user info
					// fails.
					SSOInstanceConfigRecord instanceConf = hub.idConfigurationMap.get(ssoiid);
					LocalizedSSOMgr api = hub.newMgr(ssoiid, ctx);
					User user = (User) api.fetchUserById(uidresp.userID);
					
					//check that the user is still allowed to use this sso configuration:
					{
						// authenticate may have chosen instances with a null user when the request
						// named no known user. The list is therefore chosen again with the user
						// the instance actually authenticated, and a success from an instance that
						// user may not use is refused.
						List<String> ids = hub.selectIDList(ctx, localAddress, user);
						if (!ids.contains(ssoiid)){
							return new LoginResponse(
									Status.LOGIN_PAGE, 
									singleEntryError(
											ssoiid, 
											LoginErrorTags.SSO_AUTH_NOT_ALLOWED.parameterize(user.getName()), 
											"Authenicated, but single sign-on configuration disabled for user."));
						}
					}
					
					
					//check if user is active.
					if(!user.isActiveUser()){
		        		// An inactive user gets a USER_NOT_ACTIVE failed record and is sent back
		        		// to the login page before any user info update or login is done.
		        		FailedLoginRecord failedLoginRecord = new FailedLoginRecord(
		        				ssoiid,
		        				new Date(),
		        				remoteAdr, 
		        				user.getName(),
		        				loginBy,
		        				LoginMethod.LoginFailBy.USER_NOT_ACTIVE
		                        );
		        		storeFailedLoginRecord(ctx, failedLoginRecord);
		        		return new LoginResponse(
		            			Status.LOGIN_PAGE,
		            			singleEntryError(
		            					ssoiid, 
		                            	LoginErrorTags.LOGIN_USER_NOT_ACTIVE, 
		                            	null));
					}
					userName = user.getName();
					
					// The instance's extra interfaces decide the optional steps below: user info
					// update, the password recheck type and post-login validation.
					SSOInstance instance = hub.idInstanceMap.get(ssoiid);
					boolean autoUpdate;
					boolean enforce;
					
					// With autoUpdate, the SSO user info is copied into the user, stored, and the
					// user is loaded again so the login uses the stored values. enforce decides
					// whether a failed fetch aborts the login or is only logged.
					if (instance instanceof SSOInstanceWithUserInfo){
						SSOInstanceWithUserInfo infoInstance = (SSOInstanceWithUserInfo)instance;
						autoUpdate = infoInstance.autoUpdate();
						enforce = infoInstance.enforce();
						
						if (autoUpdate){
							try{
								SSOUserInfo info = infoInstance.getUserInfo(api,user);
								user.updateFrom(info);
								userDB.update(ctx, user);
								user=(User) api.fetchUserById(uidresp.userID);// refresh.
							}catch(Exception e){
								ErrorTag tag = LoginErrorTags.SSO_USER_INFO_FETCH_FAILED.parameterize(user.getName(), instanceConf.getName());
								if (enforce){
									// Caught by the WebCenterRemoteException handler below, which
									// returns LOGIN_PAGE with this tag instead of logging the user
									// in.
									throw new WebCenterRemoteException(tag, e);
								}else{
									log.log(Level.SEVERE, tag.render(null), e);
								}
							}
						}
						
					}else{
						autoUpdate = false;
						enforce = false;
					}
					
					
					PasswordSettings passwordSettings = new PasswordSettings();
					PasswordSettingsDB passwordSettingsDB = new PasswordSettingsDB();
					passwordSettingsDB.load(ctx, passwordSettings);
					
					// Only instances implementing SSOInstanceWithPasswordRecheck give the session
					// the BASIC recheck type; all others get NONE.
					SSOPasswordRecheckType ssoPasswordRecheckType = (instance instanceof SSOInstanceWithPasswordRecheck) ? SSOPasswordRecheckType.BASIC : SSOPasswordRecheckType.NONE;
					int amountOfDelegatorUsers = delegationTMBean.getAmountOfDelegatorUsers(user.getObjectID()); 
					// The seventh argument is the negation of enforce, so it is true for instances
					// without user info support.
					Login login = AccessControlMgr.getInstance().login(
							ctx, 
							user, 
							hostURL, 
							remoteAdr, 
							ssoiid, 
							loginBy, 
							!enforce, 
							ssoPasswordRecheckType,
							licenseTMBean.createLicenseMgr(false),
							amountOfDelegatorUsers);
					// Carries the new login, the URL the instance recorded as wanted, and whether
					// the instance needs post-login validation, which validate performs later.
					return new LoginResponse(
							Status.LOGGED_IN,
							login,
							uidresp.urlwanted,
							(instance instanceof SSOInstanceWithPostLoginValidation));
					
				}catch(NotLicensedException e) {
            		// A missing license stores a WC_NOT_LICENSED failed record under the
            		// best-known user name. NoLicenseException below, where all licenses are in
            		// use, is only logged.
            		FailedLoginRecord failedLoginRecord = new FailedLoginRecord(
            				ssoiid,                                                             
            				new Date(),
            				remoteAdr, 
            				userName,
            				loginBy,
                            LoginMethod.LoginFailBy.WC_NOT_LICENSED
                            );
            		storeFailedLoginRecord(ctx, failedLoginRecord);
            		log.log(Level.SEVERE,"No license issue",e);
            		return new LoginResponse(
            				Status.LOGIN_PAGE,
            				singleEntryError(
            						null, 
            						LoginErrorTags.NOTLICENSED, 
                                    e.getMessage()));
            	} catch (NoLicenseException e) {
            		log.log(Level.SEVERE,"All licenses in use",e);
            	    return new LoginResponse(
            				Status.LOGIN_PAGE,
            	            singleEntryError(
            	                    null, 
            	                    e.getTag(), 
            	                    e.getMessage()));
            	}catch(WebCenterRemoteException e){
					log.log(Level.WARNING,"issue when starting back-end session",e);
            		return new LoginResponse(
            				Status.LOGIN_PAGE,
            				singleEntryError(
            						null, 
            						e.getTag(), 
                                    e.getMessage()));
				}catch (SQLException e){
					log.log(Level.SEVERE,"issue when starting back-end session",e);
            		return new LoginResponse(
            				Status.LOGIN_PAGE,
            				singleEntryError(
            						null, 
            						GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, 
                                    e.getMessage()));
				} catch (Exception e){
					log.log(Level.SEVERE,"issue when starting back-end session",e);
            		return new LoginResponse(
            				Status.LOGIN_PAGE,
            				singleEntryError(
            						null, 
            						GeneralErrorTags.UNKNOWN_EXCEPTION, 
                                    e.getMessage()));
				}
			}else if (ssoResp instanceof SSOHttpResponse){
				return new LoginResponse(
						Status.SSOI_CUSTOM_RESP,
						(SSOHttpResponse) ssoResp);
			}else if (ssoResp instanceof SSOAuthenticatonFailure){
				// logout passes a null loginBy, so a failure returned by an instance's logout
				// stores no failed login record.
				if (loginBy!= null) {
            		String usedUserName = ((SSOAuthenticatonFailure)ssoResp).getUsedUserName();
            		FailedLoginRecord failedLoginRecord = new FailedLoginRecord(
            				ssoiid,                                                             
            				new Date(),
            				remoteAdr, 
            				usedUserName,
            				loginBy,
            				LoginMethod.LoginFailBy.INVALID_CREDENTIALS
                            );
            		storeFailedLoginRecord(ctx, failedLoginRecord);
				}
				return new LoginResponse(
						Status.LOGIN_PAGE,
						singleEntryError(
								ssoiid, 
								LoginErrorTags.LOGINFAILED, 
								((SSOAuthenticatonFailure)ssoResp).message));
				
			}
			
		} 
		// Reached only when ssoResp is null or of a type not handled above.
		return new LoginResponse(
				Status.LOGIN_PAGE,
				singleEntryError(
						null, 
						LoginErrorTags.LOGINFAILED, 
						"invalid login response"));
		
	}
	
	/**
	 * When the request names an SSO instance, only that one is tried. Otherwise the allowed
	 * instances are evaluated in order, and the render pass decides between a custom HTTP reply
	 * and the login page with collected errors.
	 */
	@Override
	public LoginResponse authenticate(SSOHttpRequest req, String hostURL, LoginBy loginBy, boolean autoExpire) {
		try{
			if (req ==null){
				throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "req cannot be null");
			}
			// Must come before getWebCenterContext; the finally block at the end releases the
			// connections it opens.
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			final StubHub stubhub = ssoMgr.getStubHub();

			User user = null;
			
			//try if user exists.
			if (StringUtils.checkForValue(req.username)){
				// A user name that matches no user leaves user null, so instances are chosen
				// without a user.
				User tempUser = new User();
				if (userDB.findUserByUserName(ctx, req.username, tempUser)){
					user = tempUser;
				}
			}

			//load strategies allowed.
			List<String> instanceIDs = stubhub.selectIDList(ctx, req.localAddress, user);
			//if no strategy allowed, exit right here.
			if (instanceIDs.size()==0){
				return new LoginResponse(
						Status.LOGIN_PAGE,
						singleEntryError(
								req.ssoiid, 
								LoginErrorTags.SSO_AUTH_NOT_ALLOWED.parameterize(user != null ? user.getName() : req.username), 
								"login disabled"));
			}
			
			
			// An explicit instance ID makes a single attempt: an unknown ID gives
			// INVALIDPARAMETER, and an ID not allowed for this user and address gives
			// SSO_AUTH_NOT_ALLOWED.
			if (StringUtils.checkForValue(req.ssoiid)){
				//SSO attribute present -> if valid, login attempt, otherwise error
				SSOInstance i = stubhub.idInstanceMap.get(req.ssoiid);
				if (i==null){
					return new LoginResponse(
							Status.LOGIN_PAGE,
							singleEntryError(
									req.ssoiid, 
									GeneralErrorTags.INVALIDPARAMETER_TAG, 
									"Single Sign-On configuration does not exist"));

				}else{
					//if configuration exist, but is no longer allowed to login.
					if (!instanceIDs.contains(req.ssoiid)){
						return new LoginResponse(
								Status.LOGIN_PAGE,
								singleEntryError(
										req.ssoiid, 
										LoginErrorTags.SSO_AUTH_NOT_ALLOWED.parameterize(user != null ? user.getName() : req.username), 
										"Single Sign-On configuration disabled for user"));
					}
					
					//shortcut route: SSO Attribute is set. Only one instance will be tried.
					try{
						final SSOResponse response = i.evaluate(stubhub.newMgr(req.ssoiid, ctx), req);
						return ssoResponseToLoginResponse(ctx, response, hostURL, req.remoteAddress, req.ssoiid, loginBy, autoExpire, stubhub, req.localAddress);
					}catch(Exception e){
						log.log(Level.SEVERE, "exception during auth round for "+req.ssoiid, e);
						// An exception from evaluate is turned into an SSOAuthenticatonFailure, so
						// it is reported and recorded like a rejected credential. The recorded
						// user name is null.
						return ssoResponseToLoginResponse(ctx, new SSOAuthenticatonFailure("Failed with exception"), hostURL, req.remoteAddress, req.ssoiid, loginBy, autoExpire, stubhub, req.localAddress);
					}
				}
			}
			
			//fallback, normal use case
			final HashMap<String, SSOAuthenticatonFailure> authFailResponses = new HashMap<>();
			final HashMap<String, SSOHttpResponse> httpResponses = new HashMap<>();
			
			// Evaluates instances in list order and returns at the first UserIdSuccesResponse.
			// After an instance whose configuration is not bypass, the loop stops. Example: with A
			// (bypass), B (not bypass) and C, if A fails and B returns an HTTP response, the loop
			// stops at B and C is never evaluated.
			LoginLoop:
			for(String instanceID : instanceIDs){

				SSOInstance i = stubhub.idInstanceMap.get(instanceID); 
				SSOInstanceConfigRecord config = stubhub.idConfigurationMap.get(instanceID);

				try{
					// A null response adds nothing to either map, so that instance neither shows
					// an error nor sends a reply.
					SSOResponse response = i.evaluate(stubhub.newMgr(instanceID, ctx),req);

					if (response!=null){
						//UID -> user has managed to log in. Return result immediately.
						if (response instanceof UserIdSuccesResponse){
							return ssoResponseToLoginResponse(ctx, response, hostURL, req.remoteAddress, instanceID, loginBy, autoExpire, stubhub, req.localAddress);
						}else if (response instanceof SSOAuthenticatonFailure){
							SSOAuthenticatonFailure authFailure = (SSOAuthenticatonFailure) response;
							authFailResponses.put(instanceID, authFailure);
							FailedLoginRecord failedLoginRecord = new FailedLoginRecord(
		            				instanceID,                                                             
		            				new Date(),
		            				req.remoteAddress, 
		            				authFailure.getUsedUserName(),
		            				loginBy,
		            				LoginMethod.LoginFailBy.INVALID_CREDENTIALS
		                            );
		            		storeFailedLoginRecord(ctx, failedLoginRecord);
						}else if (response instanceof SSOHttpResponse){
							httpResponses.put(instanceID, (SSOHttpResponse) response);
						}else{
							log.log(Level.SEVERE, "unexpeced response type: "+response.getClass());
						}
					}
				}catch(Exception e){
					log.log(Level.SEVERE, "exception during auth round for "+instanceID, e);
					authFailResponses.put(instanceID, new SSOAuthenticatonFailure("Failed with exception"));
					// The failure reason cannot be told from the exception, so it is recorded as
					// INVALID_CREDENTIALS with no user name.
					FailedLoginRecord failedLoginRecord = new FailedLoginRecord(
		    				instanceID,                                                             
		    				new Date(),
		    				req.remoteAddress, 
		    				null,
		    				loginBy,
		    				LoginMethod.LoginFailBy.INVALID_CREDENTIALS
		                    );
		    		storeFailedLoginRecord(ctx, failedLoginRecord);
				}
				
				// Only a bypass configuration lets the next instance be tried after this one.
				if (!config.isBypass()) {
					break LoginLoop;
				}
			}
			
			//no UID. If an instance failed, show default login
			
			LoginRenderLoop:
			for(String instanceID : instanceIDs){
				SSOInstanceConfigRecord config = stubhub.idConfigurationMap.get(instanceID);
				boolean showDefaultLogin = false;
				
				showDefaultLogin = (authFailResponses.get(instanceID)!=null);
				if (showDefaultLogin){
					break LoginRenderLoop;
				}
				
				SSOHttpResponse httpResp = httpResponses.get(instanceID);
				if (httpResp != null){
					//the first custom http response wins
					return new LoginResponse(Status.SSOI_CUSTOM_RESP, httpResp);
				}

				if (!config.isBypass()){
					break LoginRenderLoop;
				}
			}

			{
				// Collects one LOGINFAILED entry per failed instance, in instance order. The list
				// is empty when, for example, every evaluated instance returned null.
				List<Triplet<String,ErrorTag,String>> respCollector = new ArrayList<>();
				for(String instanceID : instanceIDs){
					SSOAuthenticatonFailure resp= authFailResponses.get(instanceID);
					if (resp!=null){
						respCollector.add(new Triplet<String,ErrorTag,String>(instanceID, LoginErrorTags.LOGINFAILED, resp.message));
					}
				}
				return new LoginResponse(
						Status.LOGIN_PAGE,
						respCollector);
			}

		} catch (WebCenterRemoteException e){
			// Reached for failures outside the per-instance try, such as context setup, user
			// lookup or instance selection. Every path returns LOGIN_PAGE instead of throwing.
			log.log(Level.SEVERE, "excption when processing first contact", e);
			return new LoginResponse(
					Status.LOGIN_PAGE,
					singleEntryError(
							req != null ? req.ssoiid : null, 
							e.getTag(), 
	                        e.getMessage()));
		} catch (SQLException | DataAccessException e){
			log.log(Level.SEVERE, "sql excption when processing first contact", e);
			return new LoginResponse(
					Status.LOGIN_PAGE,
					singleEntryError(
							req.ssoiid, 
							GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, 
	                        e.getMessage()));
		}catch (Exception e){
			log.log(Level.SEVERE, "excption when processing first contact", e);
			return new LoginResponse(
					Status.LOGIN_PAGE,
					singleEntryError(
							req.ssoiid, 
							GeneralErrorTags.UNKNOWN_EXCEPTION, 
	                        e.getMessage()));
		}finally{
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Only sessions started through an SSO instance call that instance's logout. Its response is
	 * mapped with null host, address and loginBy, so no failed records are stored. Every other
	 * case returns LOGIN_PAGE with a null error list.
	 */
	@Override
	public LoginResponse logout(String loginID, SSOHttpRequest req) 
	{
		AccessControlObject aco = null;
		if (StringUtils.checkForValue(loginID)) {
		    aco = AccessControlMgr.getInstance().authenticate(loginID);
		}
		if (aco != null){
			String ssoiid = aco.getSsoiid();
			if (ssoiid != null){
				StubHub stubhub = ssoMgr.getStubHub();
				// The instance ID stored on the session may no longer be configured, for example
				// after the configuration was removed.
				if (!stubhub.idInstanceMap.containsKey(ssoiid)){
					return new LoginResponse(
							Status.LOGIN_PAGE,
							singleEntryError(
									ssoiid, 
					                GeneralErrorTags.INVALIDPARAMETER_TAG, 
					                "The specified SSO configuration does not exist."));
				}
				try{
					// The context is set up only on this SSO path, and the finally block below
					// releases it.
					_setupUtil.setupWebCenterContext();
					AppContext ctx = _setupUtil.getWebCenterContext();
					SSOInstance sso = stubhub.idInstanceMap.get(ssoiid);
					return ssoResponseToLoginResponse(ctx, sso.logout(stubhub.newMgr(ssoiid, ctx), req, aco.getUserId()), null, null, ssoiid, null, true, stubhub, req.localAddress);
				}
				catch (Exception e) 
				{
					String msg = "Problem during processing of logout.";
					log.log(Level.SEVERE, msg, e);
					return new LoginResponse(
							Status.LOGIN_PAGE,
							singleEntryError(
									ssoiid, 
					                GeneralErrorTags.INVALIDPARAMETER_TAG, 
					                msg));
				}
				finally {
					_setupUtil.releaseConnections();
				}
			}
		}
		return new LoginResponse(Status.LOGIN_PAGE, (List<Triplet<String, ErrorTag, String>>)null);

	}

	/**
	 * Reloads the session user and checks again that the session's instance is allowed for this
	 * address and user. If it is not, the session is logged out before the error is thrown. A
	 * WebCenterRemoteException is rethrown as is; SQL and other exceptions are wrapped with their
	 * general tags.
	 */
	@Override
	@WCRUser
	public SSOInstanceWithPostLoginValidation.PostLoginValidationResult validate(String loginID, SSOHttpRequest req) {
		try{
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			final StubHub stubhub = ssoMgr.getStubHub();
			final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(loginID);
			
			User user = new User();
			userDB.load(ctx, aco.getUserId(), user);
			
			final String ssoiid = aco.getSsoiid();
			final List<String> instanceIDs = stubhub.selectIDList(ctx, req.localAddress, user);
			
			//config disabled, invalidate session.
			if (!instanceIDs.contains(ssoiid)){
				AccessControlMgr.getInstance().logout(ctx, loginID, LogoutBy.UNKNOWN);
				// Throwing after logout means the caller gets an error while the session is
				// already gone.
				throw new WebCenterRemoteException(LoginErrorTags.SSO_SESSION_VALIDATION_ERROR.parameterize("user no longer allowed to use this instance"));
			}
			
			SSOInstance instance = stubhub.idInstanceMap.get(ssoiid);
			// The session's instance may have been reconfigured since login and no longer support
			// post-login validation.
			if (!(instance instanceof SSOInstanceWithPostLoginValidation)){
				throw new WebCenterRemoteException(LoginErrorTags.SSO_SESSION_VALIDATION_ERROR.parameterize("instance no longer a validation instance"));
			}else{
				SSOInstanceWithPostLoginValidation validationInstance = (SSOInstanceWithPostLoginValidation)instance;
				return validationInstance.validate(stubhub.newMgr(ssoiid, ctx), req, user);
			}
			
		} catch (WebCenterRemoteException e){
			log.log(Level.SEVERE, "excption when processing validation", e);
			throw e;
		} catch (SQLException | DataAccessException e){
			log.log(Level.SEVERE, "sql excption when processing validation", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}catch (Exception e){
			log.log(Level.SEVERE, "excption when processing validation", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}finally{
			_setupUtil.releaseConnections();
		}
		
	}

	/**
	 * Checks the password against the delegate's account when the session's delegate ID has ID
	 * format, and otherwise against the session user. Membership is checked in
	 * stubhub.instanceIDsOrderedLocalOverride, not in the per-address and per-user selection that
	 * validate uses.
	 */
	@Override
	@WCRUser
	public Pair<Boolean, ErrorTag> recheckPassword(String loginID, String password) {
		try{
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			final StubHub stubhub = ssoMgr.getStubHub();
			final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(loginID);
			
			User user = new User();
			String userId = aco.getDelegateID();
			if (!IdGenerator.isIDFormat(userId)){
				userId = aco.getUserId();
			}
			
			userDB.load(ctx, userId, user);
			
			final String ssoiid = aco.getSsoiid();
			final List<String> instanceIDs = stubhub.instanceIDsOrderedLocalOverride;
			
			//config disabled, invalidate session.
			if (!instanceIDs.contains(ssoiid)){
				// An instance missing from the list ends the session before the error is thrown,
				// as in validate.
				AccessControlMgr.getInstance().logout(ctx, loginID, LogoutBy.UNKNOWN);
				throw new WebCenterRemoteException(LoginErrorTags.SSO_PASSWORD_REENTRY_ERROR.parameterize("user no longer allowed to use this instance"));
			}

			return stubhub.recheckPassword(ctx, user, ssoiid, password);			
			
		} catch (WebCenterRemoteException e){
			log.log(Level.SEVERE, "excption when processing pass recheck", e);
			throw e;
		} catch (SQLException | DataAccessException e){
			log.log(Level.SEVERE, "sql excption when processing pass recheck", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}catch (Exception e){
			log.log(Level.SEVERE, "excption when processing validation", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}finally{
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Runs the session's instance again with the new request. Only an SSOHttpResponse is useful
	 * here, because it can send the browser to the external login. A success, a failure or null
	 * gives LOGIN_PAGE with SSO_PASSWORD_REENTRY_ERROR. A null ssoiid is treated like a missing
	 * instance.
	 */
	@Override
	@WCRUser
	public LoginResponse reauthenticate(String loginID, SSOHttpRequest req) {
		try {
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			final StubHub stubhub = ssoMgr.getStubHub();
			final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(loginID);
			final String ssoiid = aco.getSsoiid();
			SSOInstance instance = ssoiid == null ? null : stubhub.idInstanceMap.get(ssoiid);
			if (instance == null) {
				return new LoginResponse(Status.LOGIN_PAGE, singleEntryError(ssoiid, LoginErrorTags.SSO_PASSWORD_REENTRY_ERROR
						.parameterize("the session's single sign-on configuration does not exist"), null));
			}
			SSOResponse response = instance.evaluate(stubhub.newMgr(ssoiid, ctx), req);
			if (response instanceof SSOHttpResponse) {
				return new LoginResponse(Status.SSOI_CUSTOM_RESP, (SSOHttpResponse) response);
			}
			// the instance authenticated without the browser: nothing to send it to
			return new LoginResponse(Status.LOGIN_PAGE, singleEntryError(ssoiid,
					LoginErrorTags.SSO_PASSWORD_REENTRY_ERROR.parameterize("no external authentication for this logon"), null));
		} catch (WebCenterRemoteException e) {
			log.log(Level.SEVERE, "excption when processing reauthentication", e);
			throw e;
		} catch (Exception e) {
			log.log(Level.SEVERE, "excption when processing reauthentication", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	@Override
	public Login getLoginFromBearerToken(TokenInfo tokenInfo) {
		// a cloud token is verified by the client registration it names, the others are the
		// program's own, signed by JWTManagerBean
		String userID = tokenInfo.getTokenType() == JwtTokenType.CLOUD ? oauthRegistry.getUserId(tokenInfo.getToken())
				: jwtManager.extractSubjectFromJWT(tokenInfo.getToken());
		// Rejects a token whose subject is not in user ID format before any database work.
		if (!IdGenerator.isIDFormat(userID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "The bearer token names no user");
		}
		try {
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			User user = new User();
			// A well-formed ID that loads no user is refused with the same PERMISSION_DENIED
			// message as a malformed one.
			if (!userDB.load(ctx, userID, user)) {
				throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "The bearer token names no user");
			}
			// The subject is recorded on the token info only after the user has been found.
			tokenInfo.setValidatedSubject(userID);
			Login login = AccessControlMgr.getInstance().loginJWT(ctx, user, tokenInfo.getHostURL(),
					delegationTMBean.getAmountOfDelegatorUsers(userID));
			// The new session is looked up by its encrypted ID so the bearer token, its type and
			// its caller can be stored on its permission context. Only SQL and data access
			// exceptions are wrapped; a WebCenterRemoteException passes through unchanged.
			AccessControlMgr.getInstance().authenticate(login.getEncryptedId()).getPermissionContext()
					.setBearerToken(tokenInfo.getToken(), tokenInfo.getTokenType(), tokenInfo.getCaller());
			return login;
		} catch (SQLException | DataAccessException e) {
			log.log(Level.SEVERE, "sql excption when processing a bearer token", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Rechecks the credentials given to complete a task, with the electronic signature settings
	 * that apply to the task. The outcome is kept in the call scope, so the same credentials are
	 * checked once while signing.
	 */
	public PasswordRecheckFeedback recheckTaskCredentialsLocal(String loginID, UserCredentials userCredentials, String taskID,
			PasswordRecheckCallScope callScope) {
		// The session is resolved before the context is set up. The settings come from the task,
		// which is completed with its task type before getTaskCompletionSignatureSettings reads
		// it. Connections are released before recheckSignature, whose recheckPassword sets up its
		// own context.
		final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(loginID);
		ElectronicSignatureSettings settings;
		try {
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			PasswordSettings passwordSettings = new PasswordSettings();
			new PasswordSettingsDB().load(ctx, passwordSettings);
			ProjectWcTaskView task = new ProjectWcTaskView();
			new ProjectWcTaskMgrDB().loadWcTaskById(ctx, taskID, task);
			WcTaskType taskType = new WcTaskType();
			new WcTaskTypeDB().load(ctx, task.getTaskTypeID(), taskType);
			task.setTaskType(taskType);
			settings = LocalBeanFinder.find(ProjectWcTaskMgrTMBean.class).getTaskCompletionSignatureSettings(aco, passwordSettings, task);
		} catch (WebCenterRemoteException e) {
			log.log(Level.SEVERE, "excption when loading the signature settings", e);
			throw e;
		} catch (SQLException | DataAccessException e) {
			log.log(Level.SEVERE, "sql excption when loading the signature settings", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} catch (Exception e) {
			log.log(Level.SEVERE, "excption when loading the signature settings", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally {
			_setupUtil.releaseConnections();
		}

		return recheckSignature(loginID, aco, settings, userCredentials, callScope);
	}

	/**
	 * Rechecks the credentials given for an approval, with the electronic signature settings the
	 * password settings give approvals; kept in the call scope as recheckTaskCredentialsLocal does.
	 */
	public PasswordRecheckFeedback recheckApprovalCredentialsLocal(String loginID, UserCredentials userCredentials,
			PasswordRecheckCallScope callScope) {
		// The session is resolved here and again inside getApprovalSignatureSettings; both use the
		// same loginID.
		final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(loginID);
		return recheckSignature(loginID, aco, getApprovalSignatureSettings(loginID), userCredentials, callScope);
	}

	/** The electronic signature settings the password settings give the approvals of the session loginID. */
	public ElectronicSignatureSettings getApprovalSignatureSettings(String loginID) {
		// Builds the settings from the four approval-related flags of the stored password
		// settings.
		final AccessControlObject aco = AccessControlMgr.getInstance().authenticate(loginID);
		PasswordSettings passwordSettings = new PasswordSettings();
		try {
			_setupUtil.setupWebCenterContext();
			new PasswordSettingsDB().load(_setupUtil.getWebCenterContext(), passwordSettings);
		} catch (SQLException | DataAccessException e) {
			log.log(Level.SEVERE, "sql excption when loading the password settings", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} finally {
			_setupUtil.releaseConnections();
		}
		return ElectronicSignatureSettingsFactory.create(aco, passwordSettings.isApprovalPasswordRequired(),
				passwordSettings.isAlternativePasswordAllowed(), passwordSettings.getRequireUserNameRetype(),
				passwordSettings.isSignatureAutoCompleteEnabled());
	}

	@Override
	public PasswordRecheckFeedback recheckApprovalCredentials(String loginID, UserCredentials userCredentials) {
		// With no call scope, every remote call checks the credentials again.
		return recheckApprovalCredentialsLocal(loginID, userCredentials, null);
	}

	/**
	 * When the call scope already holds an outcome for these settings and credentials, it is
	 * returned without calling checkSignature. Otherwise the new outcome is stored with
	 * markSignatureChecked so later checks in the same scope reuse it. With a null scope nothing
	 * is kept.
	 */
	private PasswordRecheckFeedback recheckSignature(String loginID, AccessControlObject aco, ElectronicSignatureSettings settings,
			UserCredentials userCredentials, PasswordRecheckCallScope callScope) {
		PasswordRecheckFeedback feedback = callScope == null ? null : callScope.wasSignatureChecked(settings, userCredentials);
		if (feedback == null) {
			feedback = checkSignature(loginID, aco, settings, userCredentials);
			if (callScope != null) {
				callScope.markSignatureChecked(settings, userCredentials, feedback);
			}
		}
		return feedback;
	}

	/**
	 * Signed when the settings ask for a password and the user name (when asked) and the password
	 * are right; a signature the settings block fails, one without a password is not signed.
	 */
	private PasswordRecheckFeedback checkSignature(String loginID, AccessControlObject aco, ElectronicSignatureSettings settings,
			UserCredentials userCredentials) {
		// The checks run in this order: the ERROR recheck type blocks signing, then a signature
		// needing no password is unsigned without an error, then the user name is compared
		// ignoring case (for example "JSmith" matches "jsmith"), and only then the password is
		// checked.
		if (settings.getRecheckType() == SSOPasswordRecheckType.ERROR) {
			return new PasswordRecheckFeedback(false, LoginErrorTags.SSO_PASSWORD_REENTRY_ERROR.parameterize("signing is not allowed for this logon"));
		}
		if (!settings.isPasswordRequired()) {
			return new PasswordRecheckFeedback(false, null);
		}
		if (settings.isUserNameRequired()
				&& (userCredentials.getUsername() == null || !userCredentials.getUsername().equalsIgnoreCase(aco.getUserName()))) {
			return new PasswordRecheckFeedback(false, LoginErrorTags.SSO_PASSWORD_REENTRY_ERROR.parameterize("wrong user name"));
		}
		// recheckPassword may log the session out and throw when its instance is no longer
		// configured, so that exception leaves this method before any feedback is built.
		Pair<Boolean, ErrorTag> recheck = recheckPassword(loginID, userCredentials.getPassword());
		if (Boolean.TRUE.equals(recheck.getLeft())) {
			if (settings.isUserNameRequired()) {
				// Marks on the session that the user name has been confirmed, but only when the
				// settings asked for it.
				aco.setUserAlreadyConfirmedUserName(true);
			}
			return new PasswordRecheckFeedback(true, null);
		}
		// The error from recheckPassword is preferred; the generic "wrong password" tag is used
		// only when it gives none.
		return new PasswordRecheckFeedback(false, recheck.getRight() != null ? recheck.getRight()
				: LoginErrorTags.SSO_PASSWORD_REENTRY_ERROR.parameterize("wrong password"));
	}

	/**
	 * The record ID comes from the site's ID generator. Any failure to store is logged and
	 * rethrown as CREATE_FAILED_LOGIN_RECORD, so callers get a WebCenterRemoteException in place
	 * of their usual result, or the catch around them handles it.
	 */
	private void storeFailedLoginRecord(AppContext ctx, FailedLoginRecord failedLoginRecord) {
        try {
        	FailedLoginRecordDB failedLoginRecordDB = new FailedLoginRecordDB(); 
        	String failedRecordId = ctx.getIdGenerator().getNextFailedLoginRecordId(ctx.getSiteID());
        	failedLoginRecordDB.insert(ctx, failedRecordId, failedLoginRecord);
        	if (failedLoginRecord.getUserName()!=null) {
        		log.info("FailedLoginRecord created for user " + failedLoginRecord.getUserName());
        	} else {
        		log.info("FailedLoginRecord created");
        	}
        } catch (Exception ex) {
            log.log(Level.SEVERE, "storeFailedLoginRecord", ex);
            throw new WebCenterRemoteException( LoginErrorTags.CREATE_FAILED_LOGIN_RECORD, ex);
        }
	}

}
