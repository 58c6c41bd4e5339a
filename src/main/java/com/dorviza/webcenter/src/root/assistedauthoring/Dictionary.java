/*
 * Spell-checks text with the Hunspell executable and edits Hunspell word-list files.
 * spellSuggestion splits the text into deduplicated chunks. For each chunk, buildCommand writes it
 * to a temp input file and builds a cmd.exe line that redirects Hunspell's input and output
 * through temp files. executeHunspellCommand runs that line, and parseHunspellOutput reads the
 * output file back, deletes it and turns it into a map from misspelled word to suggestions. The
 * two dictionary editors rewrite the whole file as a count line followed by words. The same
 * base-name lookup in the shared static ENCODING_MAP picks the charset for every file read and
 * written.
 */
package com.dorviza.webcenter.src.root.assistedauthoring;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryCreatedEvent;
import com.dorviza.webcenter.external.process.ProcessExecutionResult;
import com.dorviza.webcenter.external.process.StableProcessWrapper;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.math3.util.Pair;

public class Dictionary {

    private static final Logger logger =
        LogMgr.getLogger(Dictionary.class);

    /**
     * Used as the only suggestion for a word that Hunspell reports with a "#" line, meaning it
     * found no suggestions.
     */
    public static final String UNKNOWN = "{unknown}";

    /**
     * A relative, backslash-separated path run through cmd.exe, so it is resolved against the
     * process working directory.
     */
    private static final String LIBRARY_PATH = "native\\Hunspell\\hunspell.exe";
    private static final String OUTPUT_FILENAME = "hunspell_output_result.txt";
    private static final String INPUT_FILENAME = "hunspell_input_content.txt";

    /**
     * Upper bound in characters for one chunk, counting the space that follows each word before
     * trimming.
     */
    private static final int MAX_SUBSENTENCE_LENGTH = 1000;

    /**
     * Passed to StableProcessWrapper as the limit for each Hunspell run.
     */
    private static final int TIMEOUT = 60000;

    /**
     * Keys are dictionary base names, with no directory and no extension, and the lookup is
     * case-sensitive. Any name not listed falls back to UTF-8 in getEncoding.
     */
    private static final Map<String, String> ENCODING_MAP = new HashMap<>();

    private static Dictionary instance = null;

    /**
     * Filling the shared map here means the encodings exist only once an instance is built, which
     * getInstance guarantees before any instance method such as getEncoding can run.
     */
    private Dictionary() {
        ENCODING_MAP.put("el-gr", "ISO8859-7");
    }

    public static Dictionary getInstance() {
        if (null == instance) {
            instance = new Dictionary();
        }
        return instance;
    }

    /**
     * Each non-empty chunk is a separate Hunspell process, and the results are merged with putAll.
     * If two chunks report the same word, the later chunk's suggestions replace the earlier ones.
     */
    public Map<String, String[]> spellSuggestion(AppContext ctx, String sentence, String defaultDictionaryPath,
            String customDictionaryPath) {
        long startTime = System.currentTimeMillis();
        List<String> subSentences = splitAndRemoveDuplicates(sentence);
        Map<String, String[]> allSuggestions = new HashMap<>();
        for (String subSentence : subSentences) {
            if (!StringUtils.checkForValue(subSentence)) {
                continue;
            }
            Map<String, String[]> response = executeHunspellCommand(ctx, subSentence, defaultDictionaryPath,
                    customDictionaryPath);
            logger.log(Level.INFO, "Hunspell response: " + subSentence + " result: " + response);
            allSuggestions.putAll(response);
        }

        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        logger.log(Level.INFO, "Hunspell suggestion total time: " + duration);
        return allSuggestions;
    }

    /**
     * Results are taken from the output file written by the shell redirection, not from the
     * process result. If start throws, the temp files are deleted before wrapping the error,
     * because parseHunspellOutput, which normally cleans them up, is never reached.
     */
    private Map<String, String[]> executeHunspellCommand(AppContext ctx, String subSentence,
            String defaultDictionaryPath, String customDictionaryPath) {

        // The first element is the argument list and the second is the output temp file. Calling
        // deleteTempFolderAndFiles on that file is what removes both temp files.
        Pair<List<String>, TempFile> result =
            buildCommand(ctx, subSentence, defaultDictionaryPath, customDictionaryPath);
        List<String> command = result.getFirst();
        StringBuilder suggestions = new StringBuilder();

        logger.log(Level.INFO, "Hunspell command: " + command.toString());

        StableProcessWrapper hunspellCMD = new StableProcessWrapper(command, TIMEOUT,
                (StableProcessWrapper.SuccessHandler) (ProcessExecutionResult processResult) -> {
                    suggestions.append(processResult.getOut());
                });

        try {
            hunspellCMD.start();
        }
        catch (Exception e) {
            result.getSecond().deleteTempFolderAndFiles();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }

        // Recomputed from the same path buildCommand used, so the output is decoded with the
        // charset the input was written in.
        Charset encoding = getEncoding(defaultDictionaryPath);

        return parseHunspellOutput(result.getSecond(), encoding);
    }

    /**
     * Writes the chunk in the dictionary's charset so Hunspell reads it in the encoding of its
     * word list. If the write fails, the input temp file is deleted and the error is rethrown. A
     * resulting line looks like cmd.exe /c native\Hunspell\hunspell.exe -d "<dict>" [-p
     * "<custom>"] < "<input>" > "<output>".
     */
    private Pair<List<String>, TempFile> buildCommand(AppContext ctx, String subSentence, String defaultDictionaryPath,
            String customDictionaryPath) {

        TempFile inputFile = ctx.fileAPI()
                                .createTempDocVersionFile(INPUT_FILENAME);

        // Write content to input file
        Charset encoding = getEncoding(defaultDictionaryPath);
        try (BufferedOutputStream fos = new BufferedOutputStream(inputFile.openOutputStream())) {
            IOUtils.write(subSentence, fos, encoding);
        }
        catch (IOException e) {
            logger.log(Level.WARNING, "Hunspell : Failed to write content to input file ");
            inputFile.deleteTempFolderAndFiles();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }

        // Created from the input temp file before the process starts, so its absolute path can be
        // placed in the redirection below.
        TempFile outputFile = inputFile.createTempFile(OUTPUT_FILENAME);

        // build hunspell call
        List<String> command = new ArrayList<>();
        command.add("cmd.exe");
        command.add("/c");
        command.add(LIBRARY_PATH);
        command.add("-d");
        // paths are quoted since they may include spaces
        command.add(quotePath(defaultDictionaryPath));

        if (StringUtils.checkForValue(customDictionaryPath)) {
            command.add("-p");
            command.add(quotePath(customDictionaryPath));
        }
        // The redirection tokens are passed as plain arguments and only take effect because
        // cmd.exe /c parses the joined line. Without the shell, Hunspell would receive them as
        // literal arguments.
        command.add("<");
        command.add(quotePath(inputFile.getAbsolutePath()));
        command.add(">");
        command.add(quotePath(outputFile.getAbsolutePath()));

        return new Pair<>(command, outputFile);
    }

    /**
     * Every path is wrapped in double quotes so embedded spaces stay inside one token, for example
     * C:\My Dicts\en becomes "C:\My Dicts\en". A path holding a double quote, a control character
     * below 0x20 or DEL 0x7f is rejected with an exception instead of being quoted, since such a
     * character would end or split the quoted token.
     */
    private static String quotePath(String path) {
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c == '"' || c < 0x20 || c == 0x7f) {
                throw new WebCenterRemoteException(GeneralErrorTags.FILENOTFOUNDEXCEPTION_TAG,
                        "Invalid file path");
            }
        }
        return "\"" + path + "\"";
    }

    /**
     * The finally block deletes the temp files whether the read succeeds or fails. A read error or
     * a missing file yields an empty map, so spellSuggestion simply contributes no entries for
     * that chunk.
     */
    private static Map<String, String[]> parseHunspellOutput(TempFile outputFile, Charset encoding) {

        String hunspellOutput = "";

        // Read Hunspell output from the file
        try (InputStream inputStream = outputFile.openInputStream()) {
            hunspellOutput = IOUtils.toString(inputStream, encoding);
        }
        catch (IOException e) {
            logger.log(Level.WARNING, "Hunspell : Failed to read file ");
            return Collections.emptyMap();
        }
        catch (FileDoesNotExistException e1) {
            logger.log(Level.WARNING, "Hunspell : output file not found ");
            return Collections.emptyMap();
        }
        finally {
            // cleanup temporary files
            outputFile.deleteTempFolderAndFiles();
        }

        Map<String, String[]> misspelledWords = new HashMap<>();
        String suggestionPattern = "^& (\\S+) \\d+ \\d+: (.+)$";
        String noSuggestionPattern = "^# (\\S+) \\d+$";
        Pattern suggestionRegex = Pattern.compile(suggestionPattern);
        Pattern noSuggestionRegex = Pattern.compile(noSuggestionPattern);

        // Splitting on \R handles \n, \r\n and the other line-break forms that the output may use.
        String[] lines = hunspellOutput.split("\\R");

        // Lines matching neither pattern are ignored. For example, "& helo 3 0: hello, help, halo"
        // maps helo to [hello, help, halo], and "# xyzzy 5" maps xyzzy to [{unknown}]. A word that
        // appears twice keeps its last entry.
        for (String line : lines) {
            Matcher suggestionMatcher = suggestionRegex.matcher(line);
            Matcher noSuggestionMatcher = noSuggestionRegex.matcher(line);

            if (suggestionMatcher.find()) {
                String misspelledWord = suggestionMatcher.group(1);
                String[] suggestions = suggestionMatcher.group(2).split(",\\s*");
                misspelledWords.put(misspelledWord, suggestions);
            }
            else if (noSuggestionMatcher.find()) {
                String misspelledWord = noSuggestionMatcher.group(1);
                misspelledWords.put(misspelledWord, new String[] { UNKNOWN });
            }
        }

        return misspelledWords;
    }

    /**
     * Tokens come from splitting on single spaces, and only the first exact, case-sensitive
     * occurrence of each is kept. For example, "a b a  c" gives a, b, a, "", c, which packs to "a
     * b  c". Because the size check runs before appending, a single token longer than 1000
     * characters still ends up in a chunk over the limit.
     */
    public static List<String> splitAndRemoveDuplicates(String sentence) {
        Set<String> uniqueWords = new LinkedHashSet<>();
        List<String> subSentences = new ArrayList<>();
        StringBuilder currentSubSentence = new StringBuilder();

        String[] words = sentence.split(" ");

        for (String word : words) {
            if (uniqueWords.add(word)) { // If the word is not in the set, add it
                // Flushes the current chunk when adding the word plus one space would pass 1000.
                // For example, a 995-character chunk followed by a 5-letter word gives 995 + 5 + 1
                // = 1001, so the word starts a new chunk.
                if (currentSubSentence.length() + word.length() + 1 > MAX_SUBSENTENCE_LENGTH) {
                    subSentences.add(currentSubSentence.toString()
                                                       .trim());
                    currentSubSentence = new StringBuilder();
                }
                currentSubSentence.append(word)
                                  .append(" ");
            }
        }

        // Add the last part of the sentence if not empty
        if (currentSubSentence.length() > 0) {
            subSentences.add(currentSubSentence.toString()
                                               .trim());
        }

        return subSentences;
    }

    /**
     * Creates the dictionary if it is missing and publishes a DictionaryCreatedEvent named after
     * the file without its extension. It then merges in the new words and rewrites the file. For
     * example, with the file "2, Apple, banana" and new words [banana, cherry], the method returns
     * [banana] and writes "3, Apple, banana, cherry".
     */
    public List<String> addWordsToDictionary(AppContext ctx, String dictName, List<String> newWords, String loginId,
            EventBusBean eventBusBean, String versionComment) {

        Optional<File> dicFile = ctx.fileAPI()
                                    .getDictionary(dictName);
        List<String> skippedWords = new ArrayList<>();

        if (!dicFile.isPresent()) {
            dicFile = ctx.fileAPI()
                         .createDictionary(dictName);
            if (dicFile.isPresent()) {
                eventBusBean.submitEvent(new DictionaryCreatedEvent(ctx,
                        AccessControlMgr.getInstance()
                                        .getOperator(loginId),
                        new HistoryVersionComment(versionComment), FilenameUtils.removeExtension(dicFile.get()
                                                                                                        .getName())));
            }
        }

        try {
            List<String> allWords = new ArrayList<>();

            // Reached when both the lookup and createDictionary returned empty.
            if (!dicFile.isPresent()) {
                logger.log(Level.WARNING, "Dictionary file not found");
                throw new WebCenterRemoteException(GeneralErrorTags.FILENOTFOUNDEXCEPTION_TAG,
                        "Dictionary file not found");

            }

            List<String> allLines = getAllWords(dicFile.get());

            if (!allLines.isEmpty()) {
                // The first line holds the word count, so it is dropped before comparing, and the
                // remaining lines are trimmed. Those trimmed forms are what get written back.
                allWords = allLines.subList(1, allLines.size())
                                   .stream()
                                   .map(String::trim)          // Trim lines
                                   .collect(Collectors.toList());
            }

            // Hashset is used for faster computation on contains    
            Set<String> allWordsSet = new HashSet<>(allWords);

            // Filter new words that are not in the allWords 
            List<String> wordsToAdd = newWords.stream()
                                              .filter(word -> !allWordsSet.contains(word))
                                              .collect(Collectors.toList());

            // Identify the skipped words that are already present in allWords
            skippedWords = newWords.stream()
                                   .filter(allWordsSet::contains)
                                   .collect(Collectors.toList());

            // Add the filtered new words 
            allWords.addAll(wordsToAdd);

            // Remove duplicate words
            allWords = allWords.stream()
                               .distinct()
                               .collect(Collectors.toList());

            // Sorting puts words equal ignoring case next to each other in the order
            // DictionaryComparator defines.
            Collections.sort(allWords, new DictionaryComparator());
            // Get the number of words
            int wordCount = allWords.size();

            // Insert the word count as the first line
            allWords.add(0, String.valueOf(wordCount));

            Charset encoding = getEncoding(dicFile.get()
                                                  .getAbsolutePath());

            // Opening a FileOutputStream truncates the file, so the full list, header included, is
            // rewritten every time.
            try (OutputStream outputStream = new FileOutputStream(dicFile.get())) {
                IOUtils.writeLines(allWords, System.lineSeparator(), outputStream, encoding);
            }

            return skippedWords;
        }
        catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);

        }
    }

    /**
     * Does nothing when the dictionary or the word is missing. Only words are compared, trimmed
     * and case-sensitively, and every matching line is removed. Lines that remain are written back
     * untrimmed and unsorted.
     */
    public void removeWordFromDictionary(AppContext ctx, String dictName, String word) throws IOException {
        Optional<File> dicFile = ctx.fileAPI()
                                    .getDictionary(dictName);

        if (dicFile.isPresent()) {
            try {
                List<String> allLines = getAllWords(dicFile.get());

                // Remove the word if found and capture whether removal was successful
                boolean wordRemoved = allLines.subList(1, allLines.size())
                                              .removeIf(line -> line.trim()
                                                                    .equals(word));

                // Update the word count if the word was removed
                if (wordRemoved) {
                    // After removal allLines still holds the header, so the word count is its size
                    // minus one. For example, [3, Apple, banana, cherry] minus banana becomes [3,
                    // Apple, cherry], and the header is set to 2.
                    allLines.set(0, String.valueOf(allLines.size() - 1));

                    Charset encoding = getEncoding(dicFile.get()
                                                          .getAbsolutePath());

                    try (OutputStream outputStream = new FileOutputStream(dicFile.get())) {
                        IOUtils.writeLines(allLines, System.lineSeparator(), outputStream, encoding);
                    }
                }
            }
            catch (IOException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
            }
        }
    }

    /**
     * Takes the file name without its directory or extension, so C:\dicts\el-gr.dic and an
     * extensionless C:\dicts\el-gr both resolve to el-gr and therefore to ISO8859-7.
     */
    public Charset getEncoding(String filePath) {
        String dicName = FilenameUtils.getBaseName(filePath);
        if (ENCODING_MAP.containsKey(dicName)) {
            return Charset.forName(ENCODING_MAP.get(dicName));
        }
        return StandardCharsets.UTF_8;
    }

    /**
     * Returns every line, including the leading count line, decoded with the charset chosen from
     * the file's own name.
     */
    private List<String> getAllWords(File file) throws IOException {
        try (BufferedReader reader = Files.newBufferedReader(file.toPath(), getEncoding(file.getAbsolutePath()))) {
            return reader.lines()
                         .collect(Collectors.toList());

        }

    }

    // Comparator to implement the sorting criteria.
    // Words are sorted case-insensitively in ascending order.
    //    For words equal ignoring case, the word with only its first letter capitalized comes first;
    //    otherwise the reverse of the case-sensitive order is used.
    static class DictionaryComparator implements Comparator<String> {

        /**
         * matches requires the whole word to fit, so "Apple" qualifies while "A", "APPLE" and
         * words with non-ASCII letters do not.
         */
        private static final String REGEX = "[A-Z][a-z]+";

        private static boolean isFirstLetterOnlyCapital(String word) {
            return word.matches(REGEX);
        }

        /**
         * For example, "apple" and "Apple" are equal ignoring case, and "Apple" matches REGEX, so
         * Apple sorts first. For "APPLE" against "apple", neither matches, so compareTo gives a
         * negative value that is negated, and apple sorts before APPLE.
         */
        @Override
        public int compare(String word1, String word2) {

            int caseInsensitiveComparison = word1.compareToIgnoreCase(word2);
            if (caseInsensitiveComparison != 0) {
                return caseInsensitiveComparison;
            }

            if (isFirstLetterOnlyCapital(word1)) {
                return -1;
            }

            if (isFirstLetterOnlyCapital(word2)) {
                return 1;
            }

            int result = word1.compareTo(word2);
            return -result;
        }

    }

}
