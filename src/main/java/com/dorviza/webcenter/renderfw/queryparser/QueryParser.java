/*
 * Turns a query string into an optional query tree in fixed stages: split into tokens, then, when
 * advanced characters are off, turn brackets into text unless operators need them. Next it drops
 * whitespace and merges or ANDs adjacent operands, builds the tree and cleans it up. The bracket
 * and whitespace stages edit the given list in place, so it must allow set, add and remove.
 * Unbalanced brackets in a query with operators throw WebCenterRemoteException.
 */
package com.dorviza.webcenter.renderfw.queryparser;

import com.dorviza.webcenter.renderfw.queryparser.QueryTextToTokenProcessor.Token;
import com.dorviza.webcenter.renderfw.queryparser.QueryTextToTokenProcessor.TokenType;
import com.dorviza.webcenter.renderfw.queryparser.translators.QueryCleanupVisitor;
import com.dorviza.webcenter.search.SearchErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Optional;
import java.util.Stack;

public class QueryParser
{
    public static Optional<QNode> parse(String query, boolean advancedCharacters, boolean notForWord) throws WebCenterRemoteException
    {
        List<Token> tokens = stepSplitIntoTokens(query);
        // This stage runs before whitespace removal, so text on either side of a space is not
        // merged without that space.
        if( !advancedCharacters )
        {
            tokens = stepSearchOnBrackets(tokens);
        }
        tokens = stepApplyWhitespaceLogic(tokens, notForWord);
        Optional<QNode> tree = stepTokensToTree(query, tokens);
        tree = cleanupTree(tree);
        return tree;
    }

    public static List<Token> stepSplitIntoTokens(String query)
    {
        return new QueryTextToTokenProcessor().process(query, true);
    }

    /**
     * Decides which brackets group and which are text. Without any operator token (anything
     * besides text, whitespace, brackets and end-of-line) every bracket becomes text and balance
     * is not checked. Otherwise a pair groups only if an operator appears while it is open. E.g.
     * in (a OR b) c the pair groups, while in (a b) OR c it becomes text.
     */
    public static List<Token> stepSearchOnBrackets(List<Token> tokens)
    {
        boolean usesAdvancedTokens = false;
        for( Token t: tokens )
        {
            if( 
                    t.type != TokenType.EOL 
                    && t.type != TokenType.TEXT 
                    && t.type != TokenType.WHITESPACE
                    && t.type != TokenType.LBRACKET
                    && t.type != TokenType.RBRACKET
            )
            {
                usesAdvancedTokens = true;
                break;
            }
        }

        // Every bracket starts as text; the scan below marks as grouping only those pairs that
        // enclose an operator.
        boolean fakeBrackets[] = new boolean[tokens.size()];
        for( int i=0; i<tokens.size(); i++ )
        {
            fakeBrackets[i] = true;
        }
        if( usesAdvancedTokens )
        {
            Stack<Integer> openBrackets = new Stack<Integer>();
            for( int i=0; i<tokens.size(); i++ )
            {
                Token t = tokens.get(i);
                TokenType type = t.type;
                if( type == TokenType.LBRACKET )
                {
                    openBrackets.push(i);
                }
                else if( type == TokenType.RBRACKET )
                {
                    if( openBrackets.size() > 0 )
                    {
                        Integer openIndex = openBrackets.pop();
                        // A closing bracket takes its partner's decision, which is final here
                        // because later operators are no longer inside that pair.
                        fakeBrackets[i] = fakeBrackets[openIndex];
                    }
                    else
                    {
                        throw new WebCenterRemoteException(SearchErrorTags.SEARCHPARSEFAILED);
                    }
                }
                //all deliberate tokens trigger search on all brackets
                else if( type != TokenType.EOL 
                        && type != TokenType.TEXT 
                        && type != TokenType.WHITESPACE )
                {
                    // Marks every bracket still open, so all enclosing pairs of a nested operator
                    // keep grouping.
                    for( Integer openIndex: openBrackets )
                    {
                        fakeBrackets[openIndex] = false;
                    }
                }
            }

            if( openBrackets.size() > 0 )
            {
                //unclosed brackets
                throw new WebCenterRemoteException(SearchErrorTags.SEARCHPARSEFAILED);
            }
        }

        for( int i=0; i<tokens.size(); i++ )
        {
            Token token = tokens.get(i);
            if( (token.type == TokenType.LBRACKET || token.type == TokenType.RBRACKET)
                    && fakeBrackets[i] )
            {
                tokens.set(i, new Token(TokenType.TEXT, token.start, token.end, token.text));
            }
        }

        //combine text tokens
        for( int i=0; i<tokens.size()-1; i++ )
        {
            Token a = tokens.get(i);
            Token b = tokens.get(i+1);
            if( a.type == TokenType.TEXT && b.type == TokenType.TEXT )
            {
                // Adjacent text tokens, including demoted brackets, merge into one covering both
                // spans; i-- rechecks the merged token against the next one, so (, a, ) collapses
                // to (a.
                tokens.set(i, new Token(TokenType.TEXT, a.start, b.end, a.text + b.text));
                tokens.remove(i + 1);
                i--;
            }
        }
        return tokens;
    }

    public static List<Token> stepApplyWhitespaceLogic(List<Token> tokens, boolean notForWord)
    {
        // i-- keeps the index on the token that shifted into the removed slot.
        for( int i=0; i<tokens.size(); i++ )
        {
            Token t = tokens.get(i);
            if( t.type == TokenType.WHITESPACE )
            {
                tokens.remove(i);
                i--;
            }
        }

        for( int i=0; i<tokens.size()-1; i++ )
        {
            Token before = tokens.get(i);
            Token after = tokens.get(i+1);

            // A closing bracket may end an operand and an opening bracket may start one, so (a)
            // (b) becomes (a) AND (b).
            boolean beforeAndAble = before.type == TokenType.EMPTYKEYWORD || before.type == TokenType.TEXT
                    || before.type == TokenType.QUOTED || before.type == TokenType.RBRACKET;
            boolean afterAndAble = after.type == TokenType.EMPTYKEYWORD || after.type == TokenType.TEXT
                    || after.type == TokenType.QUOTED  || after.type == TokenType.LBRACKET ;

            // When an AND is inserted, the next pair starts with that AND, which cannot end an
            // operand, so the loop moves past it.
            if( beforeAndAble && afterAndAble )
            {
                // Two texts merge with a single space unless notForWord is set and a NOT keyword
                // sits directly before or after the pair. E.g. with notForWord, NOT a b becomes
                // NOT a AND b, so NOT covers only a; without it, it becomes NOT on the text a b.
                if( before.type == TokenType.TEXT && after.type == TokenType.TEXT 
                        && ( 
                                    !notForWord || ( 
                                          (i==0 || tokens.get(i-1).type != TokenType.NOTKEYWORD) 
                                          && ( i == tokens.size()-2 || tokens.get(i+2).type != TokenType.NOTKEYWORD ) 
                                    ) 
                )
                )
                {
                    //combine
                    tokens.set( i, new Token(TokenType.TEXT, before.start, after.end, before.text+" "+after.text) );
                    tokens.remove(i+1);
                    // Re-examines the merged token, so a b c collapses into the single text a b c.
                    i--;
                }
                else
                {
                    //insert AND operator
                    tokens.add(i+1, new Token(TokenType.AND, before.end, after.start, ""));
                }
            }
        }

        return tokens;
    }

    public static Optional<QNode> stepTokensToTree(String query, List<Token> tokens)
    {
        return new QueryTokenToTreeProcessor().process(query, tokens);
    }

    public static Optional<QNode> cleanupTree(Optional<QNode> tree)
    {
        return QueryCleanupVisitor.cleanup(tree);
    }
}
