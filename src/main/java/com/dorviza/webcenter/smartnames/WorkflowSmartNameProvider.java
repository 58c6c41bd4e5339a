/*
 * Resolves workflow smart names by handing each one, encoded as a one-part workflow-editor string,
 * to the task executer's resolveString. The result is split back into multiple values. A "Prefix"
 * name is first rewritten into a new smart name: its first argument is concatenated with the first
 * resolved value of its second argument. The visitor hook does nothing, so recursive modification
 * never descends into this provider's arguments.
 */
package com.dorviza.webcenter.smartnames;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

public class WorkflowSmartNameProvider extends AbstractCachedSmartNameProvider {

	public static final String PREFIX_SMARTNAME ="Prefix";

	private static final long serialVersionUID = 6554306089698662397L;

	private WFEngineAbstractTaskExecuter.iResolveString wfEngineTaskExec;

	protected WorkflowSmartNameProvider(WFEngineAbstractTaskExecuter.iResolveString wfEngineTaskExec) {
		super(0);
		this.wfEngineTaskExec = wfEngineTaskExec;
	}

	@Override
	public Collection<String> lookupSmartName(AppContext ctx, SmartName smartName, SmartNameResolver resolver) {
		// parse known smart names
		if (smartName.getName().equals(PREFIX_SMARTNAME)){
			// $Prefix( WFE_1234567890, $WFEXdata(foo) )
			List<String> arguments = smartName.getArguments();
			// With any argument count other than two, the error is logged and the original Prefix
			// name is passed on unchanged.
			if(arguments.size() ==2 ){
				String prefix = arguments.get(0);
				String otherString = arguments.get(1);

				Collection<String> resolvedOtherString = resolver.resolveContainingSmartNames(ctx, otherString);
				if(resolvedOtherString==null || resolvedOtherString.isEmpty())
					throw new WebCenterRemoteException(SmartNameErrorTags.SMARTNAME_NOT_RESOLVED.parameterize(otherString));
				// Only the first value is used; if "$WFEXdata(foo)" resolves to ["x","y"] with
				// prefix "WFE_1", the new name is built from "WFE_1x".
				String newString = prefix + resolvedOtherString.iterator().next();
				smartName= new SmartName(newString);
			} else {
				log.log(Level.SEVERE, "Smartname "+smartName.getFullName()+" has more arguments than expected.");
			}
		}

		List<SmartNameStringPart> smartNameParts = new ArrayList<>();
		smartNameParts.add(SmartNameStringPart.makeSmartNamePart(smartName));
		// Every name reaches this step, whether or not it was a Prefix, so the task executer does
		// the actual resolution.
		String resolvedSmartName= wfEngineTaskExec.resolveString(SmartNameEncoding.WORKFLOWEDITOR.encodeSmartNameString(smartNameParts));
		//the calling method is aware of possible multi-valued Strings
		return MultiValueStringUtil.split(resolvedSmartName);
	}

	@Override
	public void visitChildSmartNames(AppContext ctx, SmartName name, SmartNameResolver resolver, RecursiveModificationFunction visitor) {
	}

}
