/*
 * Holds a customer, a location and a ProjectCreationFormValue as an immutable SDK value in which
 * every field is optional. The Builder has a plain and an Optional overload for each field, writes
 * into a private instance and returns a copy from build(). Each getter wraps its field in an
 * Optional, and equality, hash and toString use all three fields.
 */
package com.dorviza.wcrsdk.v1.data;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import com.dorviza.wcrsdk.v1.enums.ProjectCreationFormValue;
import java.util.Objects;
import java.util.Optional;

public class CustomerInfo implements SDKData {

    private String customer;
    private String location;
    private ProjectCreationFormValue showCustomer;

    protected CustomerInfo() {
    }

    public Optional<String> customer() {
        // Empty both when never set and when set to null, so callers cannot tell the two apart.
        return Optional.ofNullable(customer);
    }

    public Optional<String> location() {
        return Optional.ofNullable(location);
    }

    public Optional<ProjectCreationFormValue> showCustomer() {
        return Optional.ofNullable(showCustomer);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final CustomerInfo instance = new CustomerInfo();

        public Builder customer(String customer) {
            instance.customer = customer;
            return this;
        }

        public Builder customer(Optional<? extends String> customer) {
            instance.customer = customer.orElse(null);
            return this;
        }

        public Builder location(String location) {
            instance.location = location;
            return this;
        }

        public Builder location(Optional<? extends String> location) {
            instance.location = location.orElse(null);
            return this;
        }

        public Builder showCustomer(ProjectCreationFormValue showCustomer) {
            instance.showCustomer = showCustomer;
            return this;
        }

        public Builder showCustomer(Optional<? extends ProjectCreationFormValue> showCustomer) {
            // Lets an Optional read from another CustomerInfo be passed straight through. An empty
            // one clears the field, and a null Optional throws.
            instance.showCustomer = showCustomer.orElse(null);
            return this;
        }

        public CustomerInfo build() {
            return instance.copy();
        }
    }

    private CustomerInfo copy() {
        CustomerInfo copy = new CustomerInfo();
        copy.customer = customer;
        copy.location = location;
        copy.showCustomer = showCustomer;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is checked first as a shortcut. Two values built with no field set are equal,
        // since all three nulls compare equal.
        if (this == o) return true;
        if (!(o instanceof CustomerInfo other)) return false;
        return Objects.equals(customer, other.customer)
                && Objects.equals(location, other.location)
                && Objects.equals(showCustomer, other.showCustomer);
    }

    @Override
    public int hashCode() {
        return Objects.hash(customer, location, showCustomer);
    }

    @Override
    public String toString() {
        return "CustomerInfo" + toJSON();
    }
}
