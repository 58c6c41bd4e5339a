/*
 * Defines a workflow node that sends a single .doc or .docx input to the cloud conversion service,
 * which turns it into structured content. The inherited file-type conversion flow calls back into
 * this class at several points: it checks the input extension, then reads the topic split policy
 * and the single content language from the task, then builds the request payload. The payload
 * carries the source and upload URLs plus a callback URL and auth token derived from the async
 * trigger. The language-bean field is looked up lazily and reused by later validations on the same
 * instance.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.CloudConvertLicense;
import com.dorviza.webcenter.cache.StructuredContentLicense;
import com.dorviza.webcenter.convert.ConvertEndpoints;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.src.dam.eskocloud.BaseConversionParameters;
import com.dorviza.webcenter.src.dam.eskocloud.BaseConversionRequestPayload;
import com.dorviza.webcenter.src.dam.eskocloud.ConversionExternalProperties;
import com.dorviza.webcenter.src.dam.eskocloud.EskoCloudConvertService;
import com.dorviza.webcenter.src.dam.eskocloud.SCConversionParameters;
import com.dorviza.webcenter.src.dam.eskocloud.SCConversionRequestPayload;
import com.dorviza.webcenter.src.dam.eskocloud.TopicSplitPolicy;
import com.dorviza.webcenter.src.root.ContentLanguagesTMBean;
import com.dorviza.webcenter.src.util.DocumentnameUtils;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuterWithParameter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class WFEngineStructuredContentConversion extends WFEngineFileTypeConversion {

	private static final String TOPIC_SPLIT_POLICY = "structuredContentConversion.topic.split.policy";
	private static final Set<String> ALLOWED_EXTENSIONS = Set.of("doc", "docx");
	private static final String LANGUAGE = "structuredContentConversion.language";

	/**
	 * Maps each dropdown label to a TopicSplitPolicy constant name; a LinkedHashMap keeps
	 * insertion order, so the dropdown lists "Keep as Single Topic" first.
	 */
	private static final LinkedHashMap<String, String> topicSplitPolicies = new LinkedHashMap<>();

	static {
		topicSplitPolicies.put("Keep as Single Topic", "none");
		topicSplitPolicies.put("Split into Topics by QRD Headings", "qrd_headings");
	}

	private ContentLanguagesTMBean contentLanguagesTMBean;

	/**
	 * The language picker starts with an empty default, so a node saved without a choice fails
	 * later in validateSelectedLanguage with the no-language error.
	 */
	@Override
	protected List<WFEngineAbstractTaskExecuterWithParameter.Parameter<?>> customParameters() {
		return List.of(
				WFEngineAbstractTaskExecuterWithParameter.Parameter.pcmLanguages(LANGUAGE, ""),
				WFEngineAbstractTaskExecuterWithParameter.Parameter.dropdown(TOPIC_SPLIT_POLICY, new ArrayList<>(topicSplitPolicies.keySet())));
	}

	@Override
	public String getType() {
		return "structuredContentConversion";
	}

	@Override
	protected void validateInputFile(String inputDocName) {
		// The extension is lowercased first, so "Spec.DOCX" passes the same as "spec.docx";
		// anything else, including a name with no doc/docx extension, is rejected.
		var ext = DocumentnameUtils.getExtension(inputDocName).toLowerCase();
		if (!ALLOWED_EXTENSIONS.contains(ext)) {
			throw new WFEngineNodeExecutionException("fileTypeConversion.input.file.not.supported");
		}
	}

	@Override
	protected BaseConversionParameters extractAndValidateParameters(WF_TTaskExecution task) throws WFEngineNodeExecutionException {
		// The stored parameter is the display label. For example, "Split into Topics by QRD
		// Headings" maps to "qrd_headings", while a null or unknown label maps to "none".
		var key = (String) this.getParameter(task, TOPIC_SPLIT_POLICY);
		var value = topicSplitPolicies.getOrDefault(key, TopicSplitPolicy.none.name());

		TopicSplitPolicy policy;
		// valueOf fails when a mapped name matches no TopicSplitPolicy constant; the catch then
		// keeps the node running with the no-split policy.
		try {
			policy = TopicSplitPolicy.valueOf(value);
		} catch (IllegalArgumentException | NullPointerException e) {
			// Default
			policy = TopicSplitPolicy.none;
		}

		// The language is validated before the parameters object is built, so an invalid language
		// stops the task with an exception instead of reaching the conversion request.
		var selectedLanguage = (String) this.getParameter(task, LANGUAGE);
		validateSelectedLanguage(selectedLanguage);

		return new SCConversionParameters(policy, selectedLanguage);
	}

	@Override
	protected int getPage(WF_TTaskExecution task) {
		// Always 1; createConversionRequestPayload receives this value and passes it into the
		// payload.
		return 1;
	}

	@Override
	protected BaseConversionRequestPayload createConversionRequestPayload(
			String inputDocName,
			String sourceUrl,
			String uploadUrl,
			BaseConversionParameters conversionParameters,
			int page,
			String asyncTrigger) throws SQLException {
		// The callback URL and its auth token are both keyed by asyncTrigger; the token is also
		// scoped to the structured content endpoint's topic. The last two properties are empty
		// strings.
		var externalProps = new ConversionExternalProperties(
				sourceUrl,
				uploadUrl,
				EskoCloudConvertService
						.getConvertServiceCallbackURL(asyncTrigger, null, this.getWebCenterContext()),
				EskoCloudConvertService
						.getConvertServiceCallbackAuthToken(asyncTrigger,
								ConvertEndpoints.SC_CONVERT_ENDPOINT.getTopic()),
				"",
				"");
		// The cast relies on extractAndValidateParameters in this class, which always returns an
		// SCConversionParameters.
		return new SCConversionRequestPayload(
				ConvertEndpoints.SC_CONVERT_ENDPOINT.getRequestType(),
				1,
				page,
				inputDocName,
				(SCConversionParameters) conversionParameters,
				externalProps);
	}

	public String getIcon() {
		return "/workflow/images/AutomaticTask-Convert-to-Structured-Content.png";
	}

	public boolean isEnabled() {
		// Both the cloud conversion license and the structured content license are required.
		return CloudConvertLicense.hasLicense() && StructuredContentLicense.hasLicense();
	}

	/**
	 * The bean is found on the first call and cached in the field, so later validations reuse it.
	 */
	private ContentLanguagesTMBean getContentlanguagesTMBean() {
		if (contentLanguagesTMBean == null) {
			contentLanguagesTMBean = LocalBeanFinder.find(ContentLanguagesTMBean.class);
		}

		return contentLanguagesTMBean;
	}

	private void validateSelectedLanguage(String selectedLanguage) {
		// The picker joins several languages with whitespace, a pipe and whitespace. For example,
		// "en | fr" splits into two entries and triggers the multiple-language error.
		if (StringUtils.checkForValue(selectedLanguage)) {
			List<String> selectedLanguages = Arrays.asList(selectedLanguage.split("\\s\\|\\s"));
			if (selectedLanguages.size() > 1) {
				throw new WFEngineNodeExecutionException("structuredContentConversion.multiplelanguage");
			} else {
				if (!selectedLanguages.isEmpty()) {
					TextContentLanguageSet textContentLanguages = this.getContentlanguagesTMBean().getAllLanguages();
					// With a single entry, the whole selected string must match a known content
					// language; a match is the only path that returns normally.
					TextContentLanguage language = textContentLanguages.findLanguage(selectedLanguage);
					if (language != null) {
						return;
					}
				}
			}
		}

		// Reached when the value is null or empty, or when the single language is not found.
		throw new WFEngineNodeExecutionException("structuredContentConversion.nolanguage");
	}

}
