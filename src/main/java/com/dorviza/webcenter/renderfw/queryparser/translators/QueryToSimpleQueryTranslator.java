/*
 * Adds wildcards before and after every plain search word, but only when the parsed query contains
 * no wildcard anywhere. handleSimpleSearchString first runs didUserUseWildcardsVisitor over the
 * tree and, if it answers false, rebuilds the tree with addWildcardsVisitor; otherwise the tree is
 * returned unchanged.
 */
package com.dorviza.webcenter.renderfw.queryparser.translators;

import com.dorviza.webcenter.renderfw.queryparser.QBoolGroup;
import com.dorviza.webcenter.renderfw.queryparser.QEmpty;
import com.dorviza.webcenter.renderfw.queryparser.QI18nTags;
import com.dorviza.webcenter.renderfw.queryparser.QIdTerm;
import com.dorviza.webcenter.renderfw.queryparser.QNode;
import com.dorviza.webcenter.renderfw.queryparser.QNot;
import com.dorviza.webcenter.renderfw.queryparser.QQuoted;
import com.dorviza.webcenter.renderfw.queryparser.QTerms;
import com.dorviza.webcenter.renderfw.queryparser.QTreeTransformVisitorBase;
import com.dorviza.webcenter.renderfw.queryparser.QTreeVisitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class QueryToSimpleQueryTranslator {

	/**
	 * to match keywords with a * in front of and after it in case user did not
	 * use wildcards
	 * 
	 * @param tree
	 *            the tree
	 * @return new tree
	 */
	public static Optional<QNode> handleSimpleSearchString(Optional<QNode> tree) {
		if (tree.isPresent()) {
			QNode root = tree.get();
			if (!root.visit(didUserUseWildcardsVisitor, null)) {
				return Optional.of(root.visit(addWildcardsVisitor, null));
			}
		}
		return tree;
	}

	/**
	 * Answers true as soon as any term pattern reachable through NOT nodes and boolean groups is a
	 * wildcard; quoted phrases, empty nodes, ID terms and i18n tags never count.
	 */
	private static final QTreeVisitor<Void, Boolean> didUserUseWildcardsVisitor = new QTreeVisitor<Void, Boolean>() {
		@Override
		public Boolean visitTerm(QTerms node, Void data) {
			for (QTerms.TermPattern termPattern : node.pattern) {
				if (termPattern.isWildcard) {
					return true;
				}
			}
			return false;
		}

		@Override
		public Boolean visitQuoted(QQuoted node, Void data) {
			return false;
		}

		@Override
		public Boolean visitNot(QNot node, Void data) {
			// The left operand is optional, so it is visited only when present.
			if (node.left.isPresent() && node.left.get().visit(this, null)) {
				return true;
			}
			for (QNode qNode : node.right) {
				if (qNode.visit(this, null)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public Boolean visitEmpty(QEmpty node, Void data) {
			return false;
		}

		@Override
		public Boolean visitBoolGroup(QBoolGroup node, Void data) {
			for (QNode qNode : node.children) {
				if (qNode.visit(this, null)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public Boolean visitIdTerm(QIdTerm node, Void data) {
			return false;
		}

		@Override
		public Boolean visitI18nTags(QI18nTags node, Void data) {
			return false;
		}
	};

	private static final QTreeVisitor<Void, QNode> addWildcardsVisitor = new QTreeTransformVisitorBase<Void>() {
		@Override
		public QNode visitTerm(QTerms node, Void data) {
			// One wildcard instance fills every wildcard slot of the new pattern. For the term
			// "red box" the result is *, red, *, box, *.
			QTerms.TermPattern wildcard = new QTerms.TermPattern(true, "*", 0, 0);
			List<QTerms.TermPattern> pattern = new ArrayList<>();
			pattern.add(wildcard);

			for (QTerms.TermPattern term : node.pattern) {
				// Strings longer than this are treated as one term and are
				// not split at spaces
				if (term.text.length() > 80) {
					pattern.add(new QTerms.TermPattern(false, term.text, 0, 0));
					pattern.add(wildcard);
					continue;
				}
				for (String s : term.text.split(" +")) {
					pattern.add(new QTerms.TermPattern(false, s, 0, 0));
					pattern.add(wildcard);
				}
			}
			// The rebuilt node keeps the start and end positions of the original.
			return new QTerms(node.start, node.end, pattern.toArray(new QTerms.TermPattern[pattern.size()]));
		}
	};
}
