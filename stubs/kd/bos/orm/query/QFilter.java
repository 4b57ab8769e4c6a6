/* 苍穹（Kingdee Cosmic）替身：查询条件（"=" 与 "in"），and/or 依次连接，打印为它的表达式。 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"or", filter});
        return this;
    }

    /** 内存存储用：对象是否满足条件。 */
    public boolean test(DynamicObject data) {
        String actual = String.valueOf(data.get(property));
        boolean result;
        if ("=".equals(cp)) {
            result = actual.equals(String.valueOf(value));
        } else if ("in".equals(cp)) {
            result = ((Collection<?>) value).stream().anyMatch(v -> actual.equals(String.valueOf(v)));
        } else {
            // Any operator other than "=" and "in" throws here, while the platform's QFilter also
            // accepts others such as ">" and "like".
            throw new UnsupportedOperationException(cp);
        }
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(data);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property + " " + cp + " " + value);
        for (Object[] nest : nests) {
            sb.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return sb.toString();
    }
}
