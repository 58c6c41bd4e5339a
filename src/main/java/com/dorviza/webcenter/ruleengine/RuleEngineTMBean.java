/*
 * Exposes rule-engine administration as a stateless EJB: saving one rule from JSON, exporting and
 * importing rule sets as XML, deleting rules, reading a project's rule set and its dependencies,
 * handing project events to a RuleEngine, and periodic cleanup. Most remote entry points follow
 * one pattern: check the project ID with IdGenerator, build the web-center context through
 * _setupUtil, run the work inside TransactionUtil.withTransaction on that context's connection,
 * map SQLException to UNKNOWNSQLEXCEPTION_TAG and other failures to UNKNOWN_EXCEPTION, and release
 * connections in finally. Storage goes through RuleEngineMgr and ProjectDB. After every rule save
 * or delete, RuleEngineTriggerTMBean is told the affected collection and rules. The methods that
 * take an AppContext argument never set up or release connections themselves, so their callers own
 * that.
 */
package com.dorviza.webcenter.ruleengine;

import appx.util.xml.XmlUtil;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.TaskManagementLicense;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRAdvTaskLic;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.migration.ExternalReferenceTypeEnum;
import com.dorviza.webcenter.ruleengine.rule.Rule;
import com.dorviza.webcenter.ruleengine.rule.RuleFactory;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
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

import org.apache.xerces.parsers.DOMParser;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Bean-managed transactions mean the container starts none for these methods; every transactional
 * boundary here comes from the TransactionUtil.withTransaction calls.
 */
@Stateless(mappedName = "webcenter/ejb/RuleEngineTM")
@LocalBean
@Remote(RuleEngineTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class RuleEngineTMBean implements RuleEngineTM, Cleanable {

  /**
   * Shared by all instances and used for every error path in this class.
   */
  private static final Logger _logger = LogMgr.getLogger(RuleEngineTMBean.class);

  /**
   * Holds the per-call context: each entry point calls setupWebCenterContext before
   * getWebCenterContext, and releaseConnections in finally so the connection is returned even when
   * the call throws.
   */
  protected EjbSetup _setupUtil = new EjbSetup();
  /**
   * Does all rule loading, editing and deleting; the collection IDs it returns are what the
   * trigger bean is notified with.
   */
  protected RuleEngineMgr _ruleEngineMgr = new RuleEngineMgr();
  protected ProjectDB _projectDB = new ProjectDB();

  /**
   * Receives a notification after every rule change or delete, inside the same transaction
   * callback, so a failure there fails the whole operation.
   */
  @EJB
  RuleEngineTriggerTMBean ruleEngineTriggerTMBean;

  /**
   * Runs once per bean instance after injection; any setup failure is logged and turned into a
   * CreateException carrying the original message.
   */
  @PostConstruct
  public void ejbCreate() throws CreateException {
    try {
      _setupUtil.setupEnvironment();
      return;
    } catch (Exception ex) {
      _logger.log(Level.SEVERE, "While creating Bean" + ex.getMessage(), ex);
      throw new CreateException(ex.getMessage());
    }
  }

  /**
   * Shared by save and importFromFileLocal: parses the JSON into a Rule, then overwrites its ID,
   * name, description, order and enabled flag with the parameters. The parameters therefore win
   * over any such values inside the JSON, and importFromFileLocal passes a null ruleID.
   */
  private Rule saveImplementation(final AppContext ctx, final String ruleJSON, final String ruleID, final String projectID, final String ruleName, final String ruleDescription, final int order, final boolean enabled, final boolean updateDependent) throws WebCenterRemoteException, SQLException {
    Rule ruleObject = TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Rule>() {

      @Override
      public Rule exec(SubTransaction t) throws java.sql.SQLException, WebCenterRemoteException {
        Rule rule = null;
        try {
          // A malformed JSON string throws JSONException here, which the catch below turns into
          // UNKNOWN_EXCEPTION like every other failure in this block.
          rule = RuleFactory.fromJSON(new JSONObject(ruleJSON));
          rule.setID(ruleID);
          rule.setName(ruleName);
          rule.setDescription(ruleDescription);
          rule.setOrder(order);
          rule.setEnabled(enabled);

          // editRule stores the rule and returns the ID of the rule collection it belongs to; that
          // ID is what the trigger bean needs to find the changed collection.
          String collectionId = _ruleEngineMgr.editRule(ctx, rule, projectID, true);

          // Called only after editRule succeeds, so triggers never see a rule that was not stored;
          // an exception from either call is rethrown out of the callback.
          ruleEngineTriggerTMBean.onRuleChangedInCollection(ctx, collectionId, rule);
        } catch (Exception e) {
          _logger.log(Level.SEVERE, "RuleEngineTMBean: saveImplementation", e);
          throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }

        return rule;
      }
    });

    return ruleObject;
  }

  @WCRAdmin
  @WCRAdvTaskLic
  public String save(String userIdentity, final String ruleJSON, final String ruleID, final String projectID, final String ruleName, final String ruleDescription, final int order, final boolean enabled, final boolean updateDependent) throws WebCenterRemoteException {
    // Project ID format is checked before any connection is opened; the error text also names
    // templateID because the same check guards template IDs.
    if (!IdGenerator.isIDFormat(projectID)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid templateID or projectID parameter");
    }

    // An empty or missing JSON body is rejected here, before any parsing.
    if (!StringUtils.checkForValue(ruleJSON)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid ruleXML parameter");
    }


    // Stays null only if saveImplementation hands back no Rule; the method then returns null
    // instead of an ID.
    Rule ruleObject = null;
    try {
      _setupUtil.setupWebCenterContext();
      final AppContext ctxInTrans = _setupUtil.getWebCenterContext();

      ruleObject = saveImplementation(ctxInTrans, ruleJSON, ruleID, projectID, ruleName, ruleDescription, order, enabled, updateDependent);
    } catch (SQLException ex) {
      _logger.log(Level.SEVERE, "Exception occurred when trying to save a ruleset", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } finally {
      // Runs on success and on failure, so the connection set up above is always released.
      _setupUtil.releaseConnections();
    }

    if (ruleObject != null) {
      return ruleObject.getID();
    } else {
      return null;
    }
  }

  /**
   * Builds the portable form of a rule set: name, description, order, enabled flag and
   * toExportJSON(ctx) for each rule, in list order. Rule IDs and owner are left out, unlike
   * getRuleSet, because importFromFileLocal matches rules by name and saves them with fresh IDs.
   */
  private String writeExportXml(List<Rule> rules, AppContext ctx) {
    StringBuffer buffer = new StringBuffer();

    buffer.append(Xml.getBeginTag(RuleStrings.XML.RuleSet));

    for (Rule rule : rules) {
      buffer.append(Xml.getBeginTag(RuleStrings.XML.Rule));
      buffer.append(Xml.getFieldXml(RuleStrings.XML.RuleName, rule.getName()));
      buffer.append(Xml.getFieldXml(RuleStrings.XML.RuleDescription, rule.getDescription()));
      buffer.append(Xml.getFieldXml(RuleStrings.XML.RuleOrder, rule.getOrder()));
      buffer.append(Xml.getFieldXml(RuleStrings.XML.RuleEnabled, rule.isEnabled()));
      buffer.append(Xml.getFieldXml(RuleStrings.XML.RuleJSON, rule.toExportJSON(ctx).toString()));
      buffer.append(Xml.getEndTag(RuleStrings.XML.Rule));
    }

    buffer.append(Xml.getEndTag(RuleStrings.XML.RuleSet));

    return buffer.toString();
  }

  @WCRAdmin
  @WCRAdvTaskLic
  public String exportSelectedRules(String userIdentity, final String projectId, final String[] ruleIds) throws WebCenterRemoteException {
    if (!IdGenerator.isIDFormat(projectId)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid templateID or projectID parameter");
    }

    String ruleSetXml = null;

    try {
      _setupUtil.setupWebCenterContext();
      final AppContext ctxInTrans = _setupUtil.getWebCenterContext();

      ruleSetXml = TransactionUtil.withTransaction(_logger, ctxInTrans.getConnection(), new WTCode<String>() {

        @Override
        public String exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
          try {
            // Loading by both project and rule ID limits the export to rules that belong to this
            // project.
            List<Rule> rules = _ruleEngineMgr.loadRulesByProjectAndRuleId(ctxInTrans, projectId, ruleIds);

            return writeExportXml(rules, ctxInTrans);
          } catch (Exception e) {
            _logger.log(Level.SEVERE, "RuleEngineTMBean: exportSelectedRules", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
          }
        }
      });

    } catch (SQLException e) {
      _logger.log(Level.SEVERE, "RuleEngineTMBean: exportSelectedRules", e);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
    } catch (Exception e) {
      _logger.log(Level.SEVERE, "RuleEngineTMBean: exportSelectedRules", e);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
    } finally {
      _setupUtil.releaseConnections();
    }
    return ruleSetXml;
  }

  @WCRAdmin
  @WCRAdvTaskLic
  public String exportRuleSet(String userIdentity, final String projectID) throws WebCenterRemoteException {
    if (!IdGenerator.isIDFormat(projectID)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid templateID or projectID parameter");
    }

    String ruleSetXml = null;

    try {
      _setupUtil.setupWebCenterContext();
      final AppContext ctxInTrans = _setupUtil.getWebCenterContext();

      ruleSetXml = TransactionUtil.withTransaction(_logger, ctxInTrans.getConnection(), new WTCode<String>() {
        @Override
        public String exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
          try {
            List<Rule> rules = _ruleEngineMgr.loadRulesByProjectId(ctxInTrans, projectID);
            return writeExportXml(rules, ctxInTrans);
          } catch (IOException e) {
            _logger.log(Level.SEVERE, "RuleEngineTMBean: exportRuleSet", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
          } catch (JSONException e) {
            _logger.log(Level.SEVERE, "RuleEngineTMBean: exportRuleSet", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
          }
        }
      });
    }
    catch (SQLException e) {
      _logger.log(Level.SEVERE, e.getMessage(), e);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
    } catch (Exception e) {
      _logger.log(Level.SEVERE, e.getMessage(), e);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
    } finally {
      _setupUtil.releaseConnections();
    }

    return ruleSetXml;
  }

  /**
   * Imports rules into the project and returns an XML report, not an exception, for per-rule
   * problems. Every Rule element gets its own Rule entry in the report, holding an error, a
   * warning or nothing, so one bad rule never stops the rest. It runs on the caller's context and
   * leaves connection handling to the caller. An invalid project ID throws, empty input returns an
   * empty string, and XML with no RuleSet element also ends in an empty string.
   */
  public String importFromFileLocal(AppContext ctx, String projectID, String ruleSetXml) {
    if (!IdGenerator.isIDFormat(projectID)) {
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "RuleEngineTMBean:importFromFileLocal The specified projectID was invalid");
    }

    if (!StringUtils.checkForValue(ruleSetXml)) {
      return "";
    }

    DOMParser parser = new DOMParser();
    try {
      // Do not resolve external entities or DTDs from the uploaded XML
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

      parser.parse(new InputSource(new StringReader(ruleSetXml)));

      Document document = parser.getDocument();

      // Only the first RuleSet element is used; getElementsByTagName searches all descendants, so
      // Rule elements nested at any depth under it are included.
      NodeList rulesRoot = document.getElementsByTagName(RuleStrings.XML.RuleSet);
      if (rulesRoot.getLength() > 0) {
        NodeList rules = ((Element) rulesRoot.item(0)).getElementsByTagName(RuleStrings.XML.Rule);

        StringBuffer message = new StringBuffer();
        message.append(Xml.getBeginTag(RuleStrings.XML.RuleSet));

        for (int i = 0; i < rules.getLength(); i++) {
          Element rule = (Element) rules.item(i);

          message.append(Xml.getBeginTag(RuleStrings.XML.Rule));

          NodeList ruleNameList = rule.getElementsByTagName(RuleStrings.XML.RuleName);
          NodeList jsonList = rule.getElementsByTagName(RuleStrings.XML.RuleJSON);

          // A rule missing its name or its JSON is reported and skipped. Example: the third rule
          // with neither tag gets "Rule number 3 is missing mandatory tag 'name' Rule number 3 is
          // missing mandatory tag 'json' ". With a name but no JSON, the real name replaces "Rule
          // number 3".
          if (ruleNameList.getLength() <= 0 || jsonList.getLength() <= 0) {
            String errorMessage = "";
            // i is zero-based, so adding 1 gives the position a user would count.
            String name = "Rule number " + (i + 1);

            if (ruleNameList.getLength() > 0) {
              name = XmlUtil.getText(ruleNameList.item(0));
            } else {
              errorMessage += name + " is missing mandatory tag 'name' ";
            }

            if (jsonList.getLength() == 0) {
              errorMessage += name + " is missing mandatory tag 'json' ";
            }
            message.append(Xml.getFieldXml("error", errorMessage));
          } else {
            String ruleName = XmlUtil.getText(ruleNameList.item(0));
            StringBuilder warningMessage = new StringBuilder();
            JSONObject json;
            // Assigned only after the JSON has parsed and converted; both catch blocks below leave
            // the loop with continue, which is what lets the compiler treat json and order as
            // definitely assigned afterwards.
            int order;

            try {
              json = new JSONObject(XmlUtil.getText(jsonList.item(0)));

              // Whatever text the import conversion returns is kept as the start of this rule's
              // warning, shown only if the save later succeeds.
              warningMessage.append(RuleFactory.convertFromImportJSON(ctx, json));

              // Integer.MAX_VALUE is the fallback order, so a rule with no usable order tag sorts
              // after all others.
              order = Integer.MAX_VALUE;
            } catch (JSONException e) {
              message.append(Xml.getFieldXml("error", ruleName + " Specified json is unparsable "));

              _logger.log(Level.SEVERE, "Error while importing a rule", e);

              // The Rule end tag has to be written here because continue skips the common end tag
              // at the bottom of the loop.
              message.append(Xml.getEndTag(RuleStrings.XML.Rule));
              continue;
            } catch (Exception e) {
              message.append(Xml.getFieldXml("error", ruleName + " " + e.getMessage()));

              _logger.log(Level.SEVERE, "Error while importing a rule", e);

              message.append(Xml.getEndTag(RuleStrings.XML.Rule));
              continue;
            }

            try {
              // Looks up the literal tag "order"; a value such as "abc" makes Integer.parseInt
              // throw NumberFormatException, which keeps the MAX_VALUE fallback and adds a
              // warning.
              NodeList ruleOrderList = rule.getElementsByTagName("order");

              if (ruleOrderList.getLength() > 0) {
                order = Integer.parseInt(XmlUtil.getText(ruleOrderList.item(0)));
              } else {
                warningMessage.append("Order was not specified, highest possible order is used ");
              }
            } catch (NumberFormatException e) {
              warningMessage.append("Specified was not a number, highest possible order is used ");
            }

            boolean enabled = false;

            NodeList enabledList = rule.getElementsByTagName("enabled");

            if (enabledList.getLength() > 0) {
              // Only the exact text "1" enables the rule; "true", "yes" or " 1" leave it disabled,
              // with no warning.
              enabled = XmlUtil.getText(enabledList.item(0)).equals("1");
            } else {
              warningMessage.append("Enabled was not specified, rule is imported as disabled ");
            }

            NodeList descriptionList = rule.getElementsByTagName("description");
            // Description is optional and defaults to an empty string, with no warning.
            String description = "";

            if (descriptionList.getLength() > 0) {
              description = XmlUtil.getText(descriptionList.item(0));
            }

            try {
              // Deleting by name before saving means an existing rule of the same name in this
              // project is removed and its triggers notified before the imported rule is stored.
              // Reversing the two calls would delete the rule just imported.
              deleteRuleByName(ctx, ruleName, projectID);
              // A null rule ID and the imported name are passed, and the order holds either the
              // parsed value or MAX_VALUE.
              saveImplementation(ctx, json.toString(), null, projectID, ruleName, description, order, enabled, true);

              // Warnings are reported only after a successful save; a failed save reports just the
              // error below.
              if (StringUtils.checkForValue(warningMessage.toString())) {
                message.append(Xml.getFieldXml("warning", ruleName + " " + warningMessage.toString()));
              }
            } catch (Exception e) {
              _logger.log(Level.SEVERE, "Error when saving the rule", e);

              message.append(Xml.getFieldXml("error", "An error occurred when saving the rule \"" + ruleName + "\" " + e.getMessage()));
            }
          }

          message.append(Xml.getEndTag(RuleStrings.XML.Rule));
        }

        message.append(Xml.getEndTag(RuleStrings.XML.RuleSet));

        return message.toString();
      }
    } catch (Exception e) {
      _logger.log(Level.SEVERE, "Error when parsing rule set xml", e);

      StringBuilder message = new StringBuilder();
      message.append(Xml.getBeginTag(RuleStrings.XML.RuleSet));
      message.append(Xml.getFieldXml("error", "Error when parsing the rule set xml"));
      message.append(Xml.getEndTag(RuleStrings.XML.RuleSet));
      return message.toString();
    }

    return "";
  }

  /**
   * Reads the owner name from an imported rule set and asks RuleEngineMgr to attach the project's
   * rule set to the owner with that name. It returns an XML report in the same RuleSet shape as
   * importFromFileLocal and leaves connection handling to the caller.
   */
  public String importOwnerLocal(AppContext ctx, String projectId, String ruleSetXml) {
    if (!IdGenerator.isIDFormat(projectId)) {
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "importOwnerLocal The specified projectID was invalid");
    }

    if (!StringUtils.checkForValue(ruleSetXml)) {
      return "";
    }

    DOMParser parser = new DOMParser();
    try {
      // Do not resolve external entities or DTDs from the uploaded XML
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

      parser.parse(new InputSource(new StringReader(ruleSetXml)));

      Document document = parser.getDocument();

      NodeList ruleSetRoot = document.getElementsByTagName(RuleStrings.XML.RuleSet);
      if (ruleSetRoot.getLength() > 0) {
        // Only the first RuleSet element is searched, and only its first owner-name element is
        // used.
        NodeList ownerList = ((Element) ruleSetRoot.item(0)).getElementsByTagName(RuleStrings.XML.RuleSetOwnerName);

        // A missing owner element is reported as a warning, not an error, and nothing is changed.
        if (ownerList.getLength() == 0) {
          StringBuilder message = new StringBuilder();
          message.append(Xml.getBeginTag(RuleStrings.XML.RuleSet));
          message.append(Xml.getFieldXml("warning", "Error when parsing the rule set xml - no owner element was specified"));
          message.append(Xml.getEndTag(RuleStrings.XML.RuleSet));
          return message.toString();
        }

        String ownerName = ownerList.item(0).getTextContent();

        StringBuilder message = new StringBuilder();
        message.append(Xml.getBeginTag(RuleStrings.XML.RuleSet));

        // A non-empty warning from the manager is passed into the report; an empty one leaves the
        // RuleSet element with no content.
        String warning = _ruleEngineMgr.setRuleSetIdByOwnerName(ctx, projectId, ownerName);
        if (StringUtils.checkForValue(warning)) {
          message.append(Xml.getFieldXml("warning", warning));
        }

        message.append(Xml.getEndTag(RuleStrings.XML.RuleSet));

        return message.toString();
      }
    } catch (Exception e) {
      _logger.log(Level.SEVERE, "Error when parsing rule set xml", e);

      StringBuilder message = new StringBuilder();
      message.append(Xml.getBeginTag(RuleStrings.XML.RuleSet));
      message.append(Xml.getFieldXml("error", "Error when importing rule set owner " + e.getMessage()));
      message.append(Xml.getEndTag(RuleStrings.XML.RuleSet));
      return message.toString();
    }

    return "";
  }

  @WCRAdmin
  @WCRAdvTaskLic
  public String importFromFile(String userIdentity, final String projectID, final String ruleSetXml) throws WebCenterRemoteException {
    try {
      _setupUtil.setupWebCenterContext();
      final AppContext ctx = _setupUtil.getWebCenterContext();

      String messages = TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<String>() {
        @Override
        public String exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
          return importFromFileLocal(ctx, projectID, ruleSetXml);
        }
      });
      return messages;
    } catch (SQLException e) {
      _logger.log(Level.SEVERE, e.getMessage(), e);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
    } finally {
      _setupUtil.releaseConnections();
    }
  }

  @WCRAdmin
  @WCRAdvTaskLic
  public int getNumberOfDependentProjects(String userIdentity, final String templateID) {
    if (!IdGenerator.isIDFormat(templateID)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid templateID parameter");
    }

    try {
      _setupUtil.setupWebCenterContext();
      AppContext ctx = _setupUtil.getWebCenterContext();

      return _ruleEngineMgr.getNumberOfDependentProjects(ctx, templateID);
    } catch (SQLException ex) {
      _logger.log(Level.SEVERE, "Exception occurred when trying to get the number of dependent projects for templateID " + templateID, ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } finally {
      _setupUtil.releaseConnections();
    }
  }

  @WCRAdmin
  @WCRAdvTaskLic
  public String getRuleSet(String userIdentity, final String projectID) throws WebCenterRemoteException {
    if (!IdGenerator.isIDFormat(projectID)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid templateID or projectID parameter");
    }

    String ruleSetXml = null;

    try {
      _setupUtil.setupWebCenterContext();
      final AppContext ctxInTrans = _setupUtil.getWebCenterContext();

      ruleSetXml = TransactionUtil.withTransaction(_logger, ctxInTrans.getConnection(), new WTCode<String>() {
        @Override
        public String exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
          try {
            // The owner is the project that holds the rule collection used by projectID, so it can
            // differ from projectID itself.
            Project owner = _projectDB.findRuleCollectionOwnerByProjectId(ctxInTrans, projectID);
            List<Rule> rules = _ruleEngineMgr.loadRulesByProjectId(ctxInTrans, projectID);

            StringBuffer buffer = new StringBuffer();
            buffer.append(Xml.getBeginTag(RuleStrings.XML.RuleSet));
            buffer.append(Xml.getFieldXml(RuleStrings.XML.RuleSetOwnerName, owner.getName()));
            buffer.append(Xml.getFieldXml(RuleStrings.XML.RuleSetOwnerID, owner.getObjectID()));

            for (Rule rule : rules) {
              buffer.append(Xml.getBeginTag(RuleStrings.XML.Rule));
              buffer.append(Xml.getFieldXml(RuleStrings.XML.RuleID, rule.getID()));
              buffer.append(Xml.getFieldXml(RuleStrings.XML.RuleName, rule.getName()));
              buffer.append(Xml.getFieldXml(RuleStrings.XML.RuleDescription, rule.getDescription()));
              buffer.append(Xml.getFieldXml(RuleStrings.XML.RuleOrder, rule.getOrder()));
              buffer.append(Xml.getFieldXml(RuleStrings.XML.RuleEnabled, rule.isEnabled()));
              buffer.append(Xml.getFieldXml(RuleStrings.XML.RuleJSON, rule.toJSON().toString()));
              buffer.append(Xml.getEndTag(RuleStrings.XML.Rule));
            }

            buffer.append(Xml.getEndTag(RuleStrings.XML.RuleSet));

            return buffer.toString();
          } catch (IOException e) {
            _logger.log(Level.SEVERE, "RuleEngineTMBEAN: getRuleSet", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
          } catch (JSONException e) {
            _logger.log(Level.SEVERE, "RuleEngineTMBEAN: getRuleSet", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
          }
        }
      });
    } catch (SQLException ex) {
      _logger.log(Level.SEVERE, "Exception occurred when trying to get the ruleset of a project", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } finally {
      _setupUtil.releaseConnections();
    }

    return ruleSetXml;
  }

  /**
   * Runs the rule engine for one project event on the caller's context and connection. Without the
   * advanced task management license the event is logged at SEVERE and dropped without an
   * exception, so callers cannot tell it was skipped.
   */
  public void submitEvent(final AppContext ctx, final ProjectEvent event) throws WebCenterRemoteException, SQLException {
    if (!TaskManagementLicense.hasAdvancedTaskManagementLicense()) {
      _logger.log(Level.SEVERE, "RuleEngineTMBean: No License to run the Rule Engine. You need to have Advanced Task Management License.");
      return;
    }

    TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {
      @Override
      public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
        try {
          // A new RuleEngine is built for each event, so no engine state carries over between
          // events.
          RuleEngine ruleEngine = new RuleEngine(ctx);
          ruleEngine.handleEvent(event);

          return null;
        } catch (IOException e) {
          _logger.log(Level.SEVERE, "RuleEngineTMBean: submitEvent", e);
          throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } catch (JSONException e) {
          _logger.log(Level.SEVERE, "RuleEngineTMBean: submitEvent", e);
          throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
      }
    });
  }

  @WCRAdmin
  @WCRAdvTaskLic
  public void deleteRules(String userIdentity, final String[] ruleIds, final String projectID) throws WebCenterRemoteException {
    if (!IdGenerator.isIDFormat(projectID)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid templateID or projectID parameter");
    }

    try {
      _setupUtil.setupWebCenterContext();
      final AppContext ctxInTrans = _setupUtil.getWebCenterContext();

      TransactionUtil.withTransaction(_logger, ctxInTrans.getConnection(), new WTCode<Boolean>() {
        @Override
        public Boolean exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
          try {
            String collectionId = _ruleEngineMgr.deleteRulesByProjectId(ctxInTrans, ruleIds, projectID);

            ruleEngineTriggerTMBean.onRulesDeletedFromCollection(ctxInTrans, collectionId, Arrays.asList(ruleIds));

            return true;
          } catch (Exception e) {
            // Failures here are wrapped without a log entry; only SQLException reaching the outer
            // catch is logged.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
          }
        }
      });
    } catch (SQLException ex) {
      _logger.log(Level.SEVERE, "Exception occurred when trying to get the ruleset of a project", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } finally {
      _setupUtil.releaseConnections();
    }
  }

  /**
   * Used by import to clear any rule with the given name before saving its replacement. A null
   * result from the manager means nothing was deleted, so no notification is sent; otherwise the
   * pair holds the collection ID and the IDs of the deleted rules.
   */
  private void deleteRuleByName(AppContext ctx, String ruleName, String projectID) throws SQLException, Exception {
    Pair<String, Collection<String>>  result = _ruleEngineMgr.deleteRuleByNameFromProject(ctx, ruleName, projectID);
    if (result != null) {
      String collectionId = result.getLeft();
      Collection<String> ruleIds = result.getRight();
      ruleEngineTriggerTMBean.onRulesDeletedFromCollection(ctx, collectionId, ruleIds);
    }
  }

  @Override
  public String getLoggingName() {
    return "RuleEngine";
  }

  @Override
  public void cleanup(final int age, final AtomicBoolean running) throws WebCenterRemoteException {
    try {
      _setupUtil.setupWebCenterContext();
      final AppContext ctxInTrans = _setupUtil.getWebCenterContext();

      TransactionUtil.withTransaction(_logger, ctxInTrans.getConnection(), new WTCode<Void>() {
        @Override
        public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
          try {
            RuleEngineMgr.cleanup(ctxInTrans, age, running);
            return null;
          } catch (Exception e) {
            _logger.log(Level.SEVERE, e.getMessage(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
          }
        }
      });
    } catch (SQLException ex) {
      _logger.log(Level.SEVERE, "Exception occurred when trying to get the ruleset of a project", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } finally {
      _setupUtil.releaseConnections();
    }
  }

  @WCRAdmin
  @WCRAdvTaskLic
  public String exportRuleSetOwner(String loginID, final String projectID) throws WebCenterRemoteException {
    if (!IdGenerator.isIDFormat(projectID)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid templateID or projectID parameter");
    }

    String ruleSetXml = null;

    try {
      _setupUtil.setupWebCenterContext();
      final AppContext ctxInTrans = _setupUtil.getWebCenterContext();

      ruleSetXml = TransactionUtil.withTransaction(_logger, ctxInTrans.getConnection(), new WTCode<String>() {
        @Override
        public String exec(SubTransaction t) throws SQLException, WebCenterRemoteException {

          Project owner = _projectDB.findRuleCollectionOwnerByProjectId(ctxInTrans, projectID);

          StringBuilder buffer = new StringBuilder();
          buffer.append(Xml.getBeginTag(RuleStrings.XML.RuleSet));
          buffer.append(Xml.getFieldXml(RuleStrings.XML.RuleSetOwnerName, owner.getName()));
          buffer.append(Xml.getEndTag(RuleStrings.XML.RuleSet));

          return buffer.toString();
        }
      });
    } catch (SQLException e) {
      _logger.log(Level.SEVERE, "RuleEngineTMBean: exportRuleSetOwner", e);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
    } catch (Exception e) {
      _logger.log(Level.SEVERE, "RuleEngineTMBean: exportRuleSetOwner", e);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
    } finally {
      _setupUtil.releaseConnections();
    }
    return ruleSetXml;
  }

  @WCRAdvTaskLic()
  @WCRAdmin()
  public Map<ExternalReferenceTypeEnum, Set<String>> getAllRuleSetDependencies(String loginID, final String projectID) throws WebCenterRemoteException {
    // Created before validation, but it is returned only after the rules have loaded.
    Map<ExternalReferenceTypeEnum, Set<String>> dependencies = new HashMap<>();

    if (!IdGenerator.isIDFormat(projectID)) {
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "RuleEngineTMBean :getAllTasksInRuleSet invalid projectID passed");
    }

    try {
      _setupUtil.setupWebCenterContext();
      final AppContext ctx = _setupUtil.getWebCenterContext();

      List<Rule> rules = _ruleEngineMgr.loadRulesByProjectId(ctx, projectID);

      Set<String> taskTypes = new HashSet<>();
      Set<String> jsActions = new HashSet<>();
      for (Rule rule : rules) {
        for (String s : rule.getTaskTypes()) {
          taskTypes.add(s);
        }
        for (String s : rule.getJSActions()) {
          jsActions.add(s);
        }
      }

      dependencies.put(ExternalReferenceTypeEnum.TASK_TYPE, taskTypes);
      dependencies.put(ExternalReferenceTypeEnum.JAVASCRIPT, jsActions);

      return dependencies;
    } catch (SQLException e) {
      _logger.log(Level.SEVERE, "RuleEngineTMBean: getAllTasksInRuleSet", e);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
    } catch (IOException e) {
      _logger.log(Level.SEVERE, "RuleEngineTMBean: getAllTasksInRuleSet", e);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
    } catch (JSONException e) {
      _logger.log(Level.SEVERE, "RuleEngineTMBean: getAllTasksInRuleSet", e);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
    } finally {
      _setupUtil.releaseConnections();
    }
  }
}
