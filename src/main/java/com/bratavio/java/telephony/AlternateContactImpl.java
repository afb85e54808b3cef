/*
 * Wraps an IContact in QhContact and redefines contact identity as the display label plus the set
 * of phone numbers.
 */
package com.bratavio.java.telephony;

import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.system.telephony.contact.QhContact;

import java.util.HashSet;
import java.util.Set;

public class AlternateContactImpl extends QhContact{

    public AlternateContactImpl(IContact contact)
    {
        super(contact);
    }


    /**
     * Hashes on the label alone, so any two contacts that isSameContact matches also share a hash.
     */
    @Override
    public int hashCode()
    {
        return this.getLabel().hashCode();
    }

    /**
     * Matches when the labels are equal, the counts of numbers are equal, and each of the other
     * contact's numbers is in a set built from this one's, so order is ignored: [A,B] against
     * [B,A] gives true. Membership depends on IPhoneNumber's equals and hashCode.
     */
    @Override
    public boolean isSameContact(IContact contact)
    {
        boolean ret = false;
        if(this.getLabel().equals(contact.getLabel())
                && this.getNumbers().length == contact.getNumbers().length)
        {
            IPhoneNumber[] myNumbers = this.getNumbers();
            IPhoneNumber[] theirNumbers = contact.getNumbers();

            ret = true;

            Set<IPhoneNumber> numSet = new HashSet<IPhoneNumber>(myNumbers.length);
            for(IPhoneNumber num : myNumbers)
            {
                numSet.add(num);
            }

            for(IPhoneNumber num : theirNumbers)
            {
                if(!numSet.contains(num))
                {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }
}
