package app.model;

/**
 * Result payload of a SearchResult. SearchResult takes and hands it on as a whole; no caller reads
 * a member of it.
 */
public class SearchData {
}
