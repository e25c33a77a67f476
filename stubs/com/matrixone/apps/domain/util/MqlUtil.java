// Stand-in for the server's MQL interpreter (MqlUtil): the commands and
// selects that the project sends, run on the store. $1..$n are replaced by the arguments.
package com.matrixone.apps.domain.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;

public class MqlUtil
{
    public static String mqlCommand(Context context, String command, String... args) throws MatrixException
    {
        String text = command.trim();
        if (text.endsWith(";"))
        {
            text = text.substring(0, text.length() - 1).trim();
        }
        List<String> words = new ArrayList<String>();
        // Quotes are not parsed here: a quoted phrase splits at its spaces with its quote marks
        // kept, unlike in MQL.
        for (String word : text.split("\\s+"))
        {
            words.add(word.matches("\\$\\d+") ? args[Integer.parseInt(word.substring(1)) - 1] : word);
        }
        Store store = context.getStore();
        String verb = words.get(0);
        if (verb.equals("error") || verb.equals("warning"))
        {
            context.getNotices().add(verb + ": " + join(words.subList(1, words.size()), " "));
            return "";
        }
        String action = verb + " " + words.get(1);
        if (action.equals("get env"))
        {
            return context.getEnvironment(words.get(2));
        }
        if (verb.equals("print"))
        {
            int dump = words.indexOf("dump");
            int end = dump < 0 ? words.indexOf("terse") : dump;
            // Without dump the fields are still joined bare with commas, whereas MQL prints one
            // labelled line for each value.
            String separator = dump >= 0 && dump + 1 < words.size() && !words.get(dump + 1).equals("terse") ? words.get(dump + 1) : ",";
            if (action.equals("print type"))
            {
                // print type T select derivative: the types derived from T.
                return join(store.derivatives(words.get(2)), separator);
            }
            // Only an id is accepted here, whereas MQL's print bus also takes a type, name and
            // revision.
            Store.Row row = action.equals("print bus") ? store.object(words.get(2)) : store.connection(words.get(2));
            if (row == null)
            {
                throw new MatrixException("'" + words.get(2) + "' does not exist");
            }
            List<String> values = new ArrayList<String>();
            for (String select : words.subList(4, end < 0 ? words.size() : end))
            {
                // Each select gives one field: its values joined by the separator, empty when it has none.
                values.add(join(select(store, row, select), separator));
            }
            return join(values, separator);
        }
        if (action.equals("expand bus"))
        {
            Store.Row object = store.object(words.get(2));
            if (object == null)
            {
                throw new MatrixException("'" + words.get(2) + "' does not exist");
            }
            String type = after(words, "relationship");
            String separator = after(words, "dump");
            List<String> records = new ArrayList<String>();
            for (Store.Row connection : store.connections(object))
            {
                if (connection.type.equals(type))
                {
                    boolean outgoing = connection.from.equals(object.id);
                    // Each record ends with the other object's id, whereas MQL's expand prints its
                    // type, name and revision.
                    records.add("1" + separator + type + separator + (outgoing ? "to" : "from") + separator
                        + (outgoing ? connection.to : connection.from));
                }
            }
            return join(records, after(words, "recordsep"));
        }
        if (action.equals("modify bus") && words.get(6).equals("history"))
        {
            Store.Row object = store.object(words.get(2), words.get(3), words.get(4));
            if (object == null)
            {
                throw new MatrixException("Business object '" + join(words.subList(2, 5), " ") + "' does not exist");
            }
            store.addHistory(object.id, words.get(7) + " - " + join(words.subList(9, words.size()), " "));
            return "";
        }
        // Any other command throws here, though the server's MQL runs its whole command language.
        throw new MatrixException("MQL command not understood: " + command);
    }

    private static String after(List<String> words, String keyword)
    {
        return words.get(words.indexOf(keyword) + 1);
    }

    private static String join(List<String> values, String separator)
    {
        return String.join(separator, values);
    }

    /** The values of a select on an object or connection; a select may chain steps with dots. */
    private static List<String> select(Store store, Store.Row row, String select) throws MatrixException
    {
        int depth = 0;
        int dot = -1;
        for (int i = 0; i < select.length() && dot < 0; i++)
        {
            char c = select.charAt(i);
            depth += c == '[' ? 1 : c == ']' ? -1 : 0;
            dot = c == '.' && depth == 0 ? i : -1;
        }
        String step = dot < 0 ? select : select.substring(0, dot);
        String rest = dot < 0 ? null : select.substring(dot + 1);
        int bracket = step.indexOf('[');
        String key = bracket < 0 ? step : step.substring(0, bracket);
        String filter = bracket < 0 ? null : step.substring(bracket + 1, step.lastIndexOf(']'));
        List<Store.Row> reached = new ArrayList<Store.Row>();
        if (key.equals("relationship"))
        {
            for (Store.Row connection : store.connections(row))
            {
                if (connection.type.equals(filter))
                {
                    reached.add(connection);
                }
            }
        }
        else if ((key.equals("from") || key.equals("to")) && row.from != null)
        {
            Store.Row end = store.object(key.equals("from") ? row.from : row.to);
            if (end != null && (filter == null || store.isKindOf(end.type, filter)))
            {
                reached.add(end);
            }
        }
        else if (key.equals("torel") || key.equals("next"))
        {
            // The connection that a connection's to id names, or an object's next revision.
            Store.Row end = key.equals("next") ? store.next(row) : row.from == null ? null : store.connection(row.to);
            if (end != null)
            {
                reached.add(end);
            }
        }
        else
        {
            // Other keys, from and to on an object among them, throw in value, whereas MQL knows
            // many more selects and reads from[...] on an object as its connections.
            String value = value(row, key, filter, rest);
            return value == null ? Collections.<String>emptyList() : Collections.singletonList(value);
        }
        List<String> values = new ArrayList<String>();
        for (Store.Row next : reached)
        {
            values.addAll(select(store, next, rest == null ? "id" : rest));
        }
        return values;
    }

    private static String value(Store.Row row, String key, String filter, String rest) throws MatrixException
    {
        if (key.equals("current") && rest != null)
        {
            // current.access[...]: the stand-in's one user holds every access.
            return "TRUE";
        }
        if (rest != null)
        {
            throw new MatrixException("Select not understood: " + key + "." + rest);
        }
        switch (key)
        {
            case "id":
                return row.id;
            case "physicalid":
                return Store.physicalId(row);
            case "name":
                return row.name;
            case "type":
                return row.type;
            case "revision":
                return row.revision;
            case "current":
                return row.current;
            case "policy":
                return row.policy;
            case "attribute":
                return row.attributes.get(filter);
            default:
                throw new MatrixException("Select not understood: " + key);
        }
    }
}
