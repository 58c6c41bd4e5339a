package com.dorviza.webcenter.doctypes;

import com.dorviza.webcenter.chili.CHILIBean;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.enums.Perspectives;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.File;
import java.nio.file.Files;
import java.util.Optional;

/**
 * The plugin of the CHILI package document type; the views are made as in TransformPlugin. Its
 * download perspectives other than the native ones are PDF exports the CHILI server makes with
 * the export settings of the perspective's name.
 */
public class ChiliPackagePlugin extends TransformPlugin implements ExternalDocTypePlugin {

	@Override
	public String getPluginName() {
		return CHILI_PLUGINNAME;
	}

	@Override
	public boolean isPerspectiveGenerationExternal(String perspectiveTypeName) {
		return !Perspectives.NATIVE.getName().equalsIgnoreCase(perspectiveTypeName)
				&& !Perspectives.NATIVE_FORMAT.getName().equalsIgnoreCase(perspectiveTypeName);
	}

	@Override
	public Optional<TempFile> generatePerspectiveExternal(AppContext ctx, String perspectiveTypeName, DocVersion docVersion) throws Exception {
		String pdf = LocalBeanFinder.find(CHILIBean.class).generatePDF(ctx, docVersion, perspectiveTypeName);
		if (pdf == null) {
			return Optional.empty();
		}
		File generated = new File(pdf);
		TempFile perspective = ctx.fileAPI().createTempDocVersionFile(generated.getName());
		Files.move(generated.toPath(), perspective.getFile().toPath());
		return Optional.of(perspective);
	}
}
