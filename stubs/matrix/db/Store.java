// Stand-in for the server's database: the types, objects, connections and history of a store file.
package matrix.db;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store
{
    /** One object (bus line) or connection (rel line) of the store; a connection has from and to. */
    public static class Row
    {
        public String id, type, name, revision, policy, current, from, to;
        public final Map<String, String> attributes = new LinkedHashMap<String, String>();

        /** The attribute's value, "" when the row does not carry it. */
        public Attribute attribute(String name)
        {
            String value = attributes.get(name);
            return new Attribute(name, value == null ? "" : value);
        }

        /** The attributes of the given names that the row carries. */
        public AttributeList attributes(List<String> names)
        {
            AttributeList list = new AttributeList();
            for (String name : names)
            {
                if (attributes.containsKey(name))
                {
                    list.addElement(attribute(name));
                }
            }
            return list;
        }

        public void setAttributes(AttributeList list)
        {
            for (Attribute attribute : list)
            {
                attributes.put(attribute.getName(), attribute.getValue());
            }
        }
    }

    private final Map<String, String> types = new LinkedHashMap<String, String>();
    private final Map<String, Row> objects = new LinkedHashMap<String, Row>();
    private final Map<String, Row> connections = new LinkedHashMap<String, Row>();
    private final List<String[]> history = new ArrayList<String[]>();

    public Store(String text)
    {
        load(text);
    }

    /** Replaces the whole content with the store text given. */
    void load(String text)
    {
        types.clear();
        objects.clear();
        connections.clear();
        history.clear();
        for (String line : text.split("\n"))
        {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
            {
                continue;
            }
            String[] fields = line.split("\\|", line.startsWith("history|") ? 3 : -1);
            Row row = new Row();
            int firstAttribute;
            if (fields[0].equals("type"))
            {
                types.put(fields[1], fields.length > 2 ? fields[2] : "");
                continue;
            }
            else if (fields[0].equals("history"))
            {
                history.add(new String[] { fields[1], fields[2] });
                continue;
            }
            else if (fields[0].equals("bus"))
            {
                row.id = fields[1];
                row.type = fields[2];
                row.name = fields[3];
                row.revision = fields[4];
                row.policy = fields[5];
                row.current = fields[6];
                firstAttribute = 7;
                objects.put(row.id, row);
            }
            else if (fields[0].equals("rel"))
            {
                row.id = fields[1];
                row.type = fields[2];
                row.from = fields[3];
                row.to = fields[4];
                firstAttribute = 5;
                connections.put(row.id, row);
            }
            else
            {
                throw new IllegalArgumentException("Store line not understood: " + line);
            }
            for (int i = firstAttribute; i < fields.length; i++)
            {
                int equals = fields[i].indexOf('=');
                row.attributes.put(fields[i].substring(0, equals), fields[i].substring(equals + 1));
            }
        }
    }

    /** The store text, in the format that load reads. */
    public String toText()
    {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> type : types.entrySet())
        {
            text.append("type|").append(type.getKey()).append('|').append(type.getValue()).append('\n');
        }
        for (Row row : objects.values())
        {
            text.append("bus|").append(row.id).append('|').append(row.type).append('|').append(row.name).append('|')
                .append(row.revision).append('|').append(row.policy).append('|').append(row.current);
            appendAttributes(text, row);
        }
        for (Row row : connections.values())
        {
            text.append("rel|").append(row.id).append('|').append(row.type).append('|').append(row.from).append('|').append(row.to);
            appendAttributes(text, row);
        }
        for (String[] line : history)
        {
            text.append("history|").append(line[0]).append('|').append(line[1]).append('\n');
        }
        return text.toString();
    }

    private static void appendAttributes(StringBuilder text, Row row)
    {
        for (Map.Entry<String, String> attribute : row.attributes.entrySet())
        {
            text.append('|').append(attribute.getKey()).append('=').append(attribute.getValue());
        }
        text.append('\n');
    }

    /** The object of this id or physical id, null when there is none. */
    public Row object(String id)
    {
        Row row = objects.get(id);
        for (Row candidate : objects.values())
        {
            if (row == null && physicalId(candidate).equals(id))
            {
                return candidate;
            }
        }
        return row;
    }

    /** The object of this type, name and revision, null when there is none. */
    public Row object(String type, String name, String revision)
    {
        for (Row row : objects.values())
        {
            if (row.type.equals(type) && row.name.equals(name) && row.revision.equals(revision))
            {
                return row;
            }
        }
        return null;
    }

    public Row connection(String id)
    {
        return connections.get(id);
    }

    /** The connections that have the object at either end. */
    public List<Row> connections(Row object)
    {
        List<Row> list = new ArrayList<Row>();
        for (Row row : connections.values())
        {
            if (row.from.equals(object.id) || row.to.equals(object.id))
            {
                list.add(row);
            }
        }
        return list;
    }

    /** The physical id: the id without its dots. */
    public static String physicalId(Row row)
    {
        return row.id.replace(".", "");
    }

    /** A type is a kind of itself and of every ancestor that the type lines name. */
    public boolean isKindOf(String type, String base)
    {
        for (String t = type; t != null && !t.isEmpty(); t = types.get(t))
        {
            if (t.equals(base))
            {
                return true;
            }
        }
        return false;
    }

    /** The types derived from the base type, at any depth. */
    public List<String> derivatives(String base)
    {
        List<String> list = new ArrayList<String>();
        for (String type : types.keySet())
        {
            if (!type.equals(base) && isKindOf(type, base))
            {
                list.add(type);
            }
        }
        return list;
    }

    /** The next revision: the next object in the store with the same type and name. */
    public Row next(Row object)
    {
        boolean after = false;
        for (Row row : objects.values())
        {
            if (after && row.type.equals(object.type) && row.name.equals(object.name))
            {
                return row;
            }
            after |= row == object;
        }
        return null;
    }

    /** Adds a revision of the object, a copy of it under a new id, as its next revision. */
    public Row revise(Row object, String revision)
    {
        Row row = new Row();
        int number = objects.size() + connections.size();
        while (objects.containsKey(String.valueOf(number)) || connections.containsKey(String.valueOf(number)))
        {
            number++;
        }
        row.id = String.valueOf(number);
        row.type = object.type;
        row.name = object.name;
        row.revision = revision;
        row.policy = object.policy;
        row.current = object.current;
        row.attributes.putAll(object.attributes);
        objects.put(row.id, row);
        return row;
    }

    /** Removes an object with its connections, or a connection. */
    public void remove(String id)
    {
        objects.remove(id);
        connections.remove(id);
        List<Row> attached = new ArrayList<Row>();
        for (Row row : connections.values())
        {
            if (row.from.equals(id) || row.to.equals(id))
            {
                attached.add(row);
            }
        }
        for (Row row : attached)
        {
            remove(row.id);
        }
    }

    public void addHistory(String id, String text)
    {
        history.add(new String[] { id, text });
    }
}
