/*
 * These tests parse source text with the parse helper and inspect the outcome. They cover the
 * kinds of top-level declarations in the lamp example, the position and token reported by a
 * ParserException, and a LexerException for a character that starts no token.
 */
package pnfg.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import pnfg.PnfgTestCase;
import pnfg.lexer.LexerException;
import pnfg.node.AProgram;
import pnfg.node.PDecls;

public class ParserTest extends PnfgTestCase
{
    @Test
    public void parsesTheExampleIntoItsTopLevelDeclarations() throws Exception
    {
        // The cast and the per-element cast to PDecls rest on the parser's node types; the test
        // compares only class names.
        AProgram program = (AProgram) parse(example("lamp")).getPProgram();
        List<String> kinds = new ArrayList<String>();
        for (Object d : program.getDecls()) {
            kinds.add(((PDecls) d).getClass().getSimpleName());
        }
        // The expected list is checked in order, so reordering or merging declarations in the
        // example changes it.
        assertEquals("[ASetDecls, AObjectDecls, AObjectDecls, AObjectDecls, AObjectDecls, AObjectDecls,"
                     + " AObjectDecls, AObjectDecls, AActionsDecls, AActionsDecls, AStartDecls]",
                     kinds.toString());
    }

    @Test
    public void syntaxErrorNamesLineAndColumn() throws Exception
    {
        try {
            parse("commands = {go}\nstart { move a to b; }");
            // This is reached only when the text parses, which it must not.
            fail();
        } catch (ParserException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("[2,16]"));
            assertEquals("to", e.getToken().getText());
        }
    }

    @Test(expected = LexerException.class)
    public void unknownCharacterIsALexingError() throws Exception
    {
        // '#' matches no token, so the lexer fails before the parser sees anything.
        parse("start { # }");
    }
}
