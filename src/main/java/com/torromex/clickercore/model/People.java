/*
 * Wraps a double count of people with immutable-style arithmetic, so multiply and sum return a new
 * People rather than changing this one. The double constructor and setValue(double) replace a NaN
 * result with 0, so a product such as 0 times infinity ends up as 0. The copy constructor does the
 * same for a NaN source. toParsedString formats the count through Common.parsePeople.
 */
package com.torromex.clickercore.model;

import com.torromex.clickercore.Common;

public class People {
    private double value;

    public People() {
        value = 0;
    }

    /**
     * A null source leaves the value at the 0 set by this().
     */
    public People(People people) {
        this();

        if (people != null) {
            this.value = people.value;

            if (Double.isNaN(getValue())) {
                setValue(new People(0));
            }
        }
    }

    public People(double value) {
        this.value = value;

        if (Double.isNaN(getValue())) {
            setValue(0);
        }
    }


    public double getValue() {
        return value;
    }

    public void setValue(People people) {
        this.value = people.value;
    }

    public void setValue(double value) {
        this.value = value;

        if (Double.isNaN(getValue())) {
            setValue(new People(0));
        }
    }

    public People multiply(People people) {
        return new People(this.value * people.value);
    }

    public People multiply(int count) {
        return new People(value * count);
    }

    public People multiply(long count) {
        return new People(value * count);
    }

    public People multiply(double count) {
        return new People(value * count);
    }

    public People sum(People people) {
        return new People(value + people.value);
    }

    public People sum(int add) {
        return new People(value + add);
    }

    public People sum(double add) {
        return new People(value + add);
    }

    public String toParsedString() {
        Common.PeopleStructure tempPeopleStructure = Common.parsePeople(this, false);
        // When parsePeople reports a multiplier above 0 the text is "[multiplier] value"; for
        // example, multiplier 2 and value 15 give "[2] 15", otherwise just "15".
        return tempPeopleStructure.getMultiplier() > 0 ? String.format("[%d] %d", tempPeopleStructure.getMultiplier(), tempPeopleStructure.getValue()) : String.format("%d", tempPeopleStructure.getValue());
    }
}
