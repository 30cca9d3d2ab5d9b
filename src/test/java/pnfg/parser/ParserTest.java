package pnfg.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.PushbackReader;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import pnfg.lexer.Lexer;
import pnfg.lexer.LexerException;
import pnfg.node.AProgram;
import pnfg.node.PDecls;
import pnfg.node.Start;

public class ParserTest
{
    private static Start parse(String source) throws Exception
    {
        return new Parser(new Lexer(new PushbackReader(new StringReader(source), 1024))).parse();
    }

    @Test
    public void parsesTheExampleIntoItsTopLevelDeclarations() throws Exception
    {
        String source = new String(Files.readAllBytes(new File("examples/lamp.pnfg").toPath()), "UTF-8");
        AProgram program = (AProgram) parse(source).getPProgram();
        List<String> kinds = new ArrayList<String>();
        for (Object d : program.getDecls()) {
            kinds.add(((PDecls) d).getClass().getSimpleName());
        }
        assertEquals("[ASetDecls, AObjectDecls, AObjectDecls, AObjectDecls, AObjectDecls, AObjectDecls,"
                     + " AObjectDecls, AObjectDecls, AActionsDecls, AActionsDecls, AStartDecls]",
                     kinds.toString());
    }

    @Test
    public void syntaxErrorNamesLineAndColumn() throws Exception
    {
        try {
            parse("commands = {go}\nstart { move a to b; }");
            fail();
        } catch (ParserException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("[2,16]"));
            assertEquals("to", e.getToken().getText());
        }
    }

    @Test(expected = LexerException.class)
    public void unknownCharacterIsALexingError() throws Exception
    {
        parse("start { # }");
    }
}
