/*
 * Checks how DbQuery fills its :name placeholders. Numeric values, including negative and decimal
 * ones, go in bare. Text is wrapped in single quotes, with each inner quote doubled and a dollar
 * sign kept literally.
 */
package com.evmetia.medinav3.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DbQueryTest {

    @Test
    public void numbersGoInBareAndStringsQuoted() {
        DbQuery query = new DbQuery();
        query.setQuery("SELECT * FROM place WHERE floor_id = :floor AND name = :name AND x > :x");
        query.addOrUpdateParam("floor", "-3");
        query.addOrUpdateParam("name", "Gift 'Shop' $1");
        query.addOrUpdateParam("x", "2.5");

        assertEquals("SELECT * FROM place WHERE floor_id = -3 AND name = 'Gift ''Shop'' $1' AND x > 2.5",
                query.getQueryWithParams());
    }
}
