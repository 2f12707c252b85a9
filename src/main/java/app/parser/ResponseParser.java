package app.parser;

/**
 * Parser of a request's response; ContextRequest gives each request its own.
 */
public class ResponseParser {
}
