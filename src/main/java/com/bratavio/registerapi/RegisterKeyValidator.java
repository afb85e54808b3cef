/*
 * Validates 20-character register keys. verifyKey strips dashes and requires a decimal digit at
 * position 11, then reorders the characters with the row of unscrambleKey's table that this digit
 * selects. It then matches position 18 against the product copy type read through InfoRI, runs one
 * check chosen by quickStatus and finally runs isValidKey's two groups of checks. Most checks
 * return 1 or 0, and return 0 for a null array or one that is not 20 long. Many of them fold one
 * character into a value that is zero only when that character is NUL, and invert their answer in
 * that case. For keys with no NUL characters they therefore reduce to plain format tests. The
 * extract and flag-bit helpers read values out of a key.
 */
package com.bratavio.registerapi;

class RegisterKeyValidator
{
    /**
     * Returns 1 when positions 16 and 17 both hold a digit or an uppercase letter other than O.
     * These are the two characters that checkChecksumPairs reads as the checksum.
     */
    private int checkDigitsAt16And17(char keyChars[])
    {
        int hasValidGroupCheck = 0;
        if(keyChars != null && 20 == keyChars.length)
        {
            // A non-NUL character c turns this into 2c+2, and doubling keeps it nonzero, so only a
            // NUL at position 3 makes the check fail.
            int zerodivisored = keyChars[3];
            if(zerodivisored != 0)
                zerodivisored += keyChars[3] + 2;
            if((zerodivisored * 2) != 0 && isAlphanumeric(keyChars[16]) && isAlphanumeric(keyChars[17]))
                hasValidGroupCheck = 1;
        }
        return hasValidGroupCheck;
    }

    /**
     * Returns 1 only when position 18 is one of the eight letters M, N, P, Q, R, S, T or U. After
     * unscrambling, verifyKey also compares this position with the product copy type.
     */
    private int checkSeriesLetter18(char keyChars[])
    {
        int isSixthGroupMOrNOrPOrQOrROrSOrTOrU = 0;
        if(keyChars != null && 20 == keyChars.length)
        {
            int zerodivisored = keyChars[3];
            if(zerodivisored != 0)
                zerodivisored += keyChars[3] + 2;
            if((zerodivisored * 2) != 0 && ('M' == keyChars[18] || 'N' == keyChars[18] || 'P' == keyChars[18] || 'Q' == keyChars[18] || 'R' == keyChars[18] || 'S' == keyChars[18] || 'T' == keyChars[18] || 'U' == keyChars[18]))
                isSixthGroupMOrNOrPOrQOrROrSOrTOrU = 1;
        }
        return isSixthGroupMOrNOrPOrQOrROrSOrTOrU;
    }

    /**
     * Accepts a decimal digit or A to C at position 19, the same set that extractCheckNibble reads
     * as a hex value from 0 to 12. The gate here is position 2, so a NUL there fails the check.
     */
    private int checkLetterAt19(char keyChars[])
    {
        int isA = 0;
        if(keyChars != null && 20 == keyChars.length)
        {
            int zerodivisored = keyChars[2];
            if(zerodivisored != 0)
                zerodivisored += keyChars[2] + 4;
            if((zerodivisored * 2) != 0 && (isDecimalDigit(keyChars[19]) || keyChars[19] >= 'A' && keyChars[19] <= 'C'))
                isA = 1;
        }
        return isA;
    }

    /**
     * When position 5 is non-NUL this returns 1 exactly when position 3 is alphanumeric. A NUL at
     * position 5 inverts the answer, so it returns 1 only when position 3 is not alphanumeric.
     */
    private int checkParityAt5(char keyChars[])
    {
        int allowInvalid = 0;
        if(keyChars != null && 20 == keyChars.length)
        {
            int zerodivisored = keyChars[5];
            if(zerodivisored != 0)
                zerodivisored += keyChars[5] + 2;
            if(!isAlphanumeric(keyChars[3]))
            {
                allowInvalid = (zerodivisored * 2) != 0 ? 0 : 1;
            } else
            if((zerodivisored * 2) != 0)
                allowInvalid = 1;
        }
        return allowInvalid;
    }

    /**
     * Reads positions 16 and 17 through charToValue as a two-digit base-35 number and requires it
     * to equal computeWeightedSum over the other 18 positions. Any character outside the
     * alphanumeric set makes a lookup return 0, and the method then returns 0. The subtractions of
     * the position-18 value only take effect when position 18 is NUL, because flag2 is nonzero
     * otherwise.
     */
    private int checkChecksumPairs(char keyChars[])
    {
        int hasValidChecksumPairs;
        if(keyChars == null)
        {
            hasValidChecksumPairs = 0;
        } else
        {
            if(20 != keyChars.length)
            {
                hasValidChecksumPairs = 0;
            } else
            {
                int zerodivisored = keyChars[18];
                if(zerodivisored != 0)
                    zerodivisored += keyChars[18] + 4;
                int flag2 = zerodivisored * 4;
                short leftValue = charToValue(keyChars[16]);
                if(leftValue == 0)
                {
                    hasValidChecksumPairs = 0;
                } else
                {
                    if(flag2 == 0)
                        leftValue -= charToValue(keyChars[18]);
                    short rightValue = charToValue(keyChars[17]);
                    if(rightValue == 0)
                    {
                        hasValidChecksumPairs = 0;
                    } else
                    {
                        if(flag2 == 0)
                            rightValue -= charToValue(keyChars[18]);
                        // Characters 16 and 17 form a two-digit base-35 value
                        short pairValue = (short)(leftValue * 35 + (35 == rightValue ? 0 : rightValue));
                        // A right value of 35 counts as 0, so for a weighted sum of 100 the left
                        // value must be 2 and the right 30 (2*35+30). A sum of 105 needs left 3
                        // with right 35. The largest pair, left 35 with right 34, is 1259, so this
                        // test cuts the accepted pairs down to 1225 before the sum is computed.
                        if(pairValue > 1225)
                        {
                            hasValidChecksumPairs = 0;
                        } else
                        {
                            short adjustedPair = flag2 == 0 ? (short)(pairValue - charToValue(keyChars[18])) : pairValue;
                            // Weighted sums can reach 35 times the weight total of 70, which is
                            // 2450, so any sum above 1225 can never match an accepted pair. A zero
                            // sum means a character failed its lookup, and the check fails.
                            short weightedSum = computeWeightedSum(keyChars);
                            hasValidChecksumPairs = weightedSum == 0 ? 0 : adjustedPair != (flag2 == 0 ? (short)(weightedSum - charToValue(keyChars[18])) : weightedSum) ? 0 : 1;
                        }
                    }
                }
            }
        }
        return hasValidChecksumPairs;
    }

    /**
     * Multiplies each position's charToValue by that position's weight from the table and adds the
     * products. Positions 16 and 17 are skipped so the checksum does not count itself. It returns
     * 0 as soon as any counted character is not alphanumeric, and callers treat that as failure.
     * Only null is rejected here, but the loop reads indexes 0 to 19, so callers pass a
     * 20-character array, as checkChecksumPairs does after its length test.
     */
    private short computeWeightedSum(char keyChars[])
    {
        short weights[] = {
            1, 2, 3, 4, 5, 6, 7, 8, 1, 2, 
            3, 4, 5, 6, 7, 1, 1, 1, 2, 3
        };
        short total = 0;
        if(keyChars == null)
            return 0;
        int zerodivisored = keyChars[19];
        if(zerodivisored != 0)
            zerodivisored += keyChars[19] + 2;
        int flag2 = zerodivisored * 2;
        short i = 0;
        do
        {
            if(i >= 20)
                break;
            // Positions 16 and 17 hold the checksum itself
            if(16 != i && 17 != i)
            {
                short digitValue = charToValue(keyChars[i]);
                if(digitValue == 0)
                    return 0;
                // Example: a value of 11 at position 3 adds 11*4 = 44. The largest possible total,
                // 35*70 = 2450, fits in a short.
                total += digitValue * weights[i];
                // flag2 is zero only when position 19 is NUL, so for any other key this
                // subtraction is skipped.
                if(flag2 == 0)
                    total -= charToValue(keyChars[19]);
            }
            i++;
        } while(true);
        return total;
    }

    static final boolean isDecimalDigit(char c)
    {
        return c >= '0' && c <= '9';
    }

    static final boolean isHexDigit(char c)
    {
        // Only uppercase A to F count as hex letters here; lowercase letters are rejected.
        return isDecimalDigit(c) || c >= 'A' && c <= 'F';
    }

    static final boolean isUpperLetterNotO(char c)
    {
        // Leaves out O, giving 25 letters that, together with the ten digits, are the 35
        // characters charToValue can map.
        return c >= 'A' && c <= 'Z' && c != 'O';
    }

    static final boolean isAlphanumeric(char c)
    {
        return isDecimalDigit(c) || isUpperLetterNotO(c);
    }

    // Returns the character's index in the lookup table, or 0 if it is not found
    private short charToValue(char c)
    {
        // The search starts at slot 1, so slot 0 is never compared and '0' resolves to its second
        // entry, 2. Every alphanumeric character appears once in slots 1 to 35, so each maps to a
        // distinct value from 1 to 35.
        char charValueTable[] = {
            '0', '7', '0', 'F', '3', 'D', '9', '5', '1', 'E', 
            'C', 'A', '8', '6', '4', '2', 'B', 'W', 'S', 'N', 
            'J', 'Y', 'U', 'G', 'L', 'H', 'Z', 'X', 'V', 'T', 
            'R', 'P', 'M', 'K', 'I', 'Q'
        };
        short charValue = 0;
        if(isAlphanumeric(c))
        {
            int zerodivisored = c;
            if(zerodivisored != 0)
                zerodivisored += c + 2;
            // Only alphanumeric characters reach here, so c is non-NUL and flag2 is always
            // nonzero; the matched index is therefore kept.
            int flag2 = zerodivisored * 2;
            short i = 1;
            do
            {
                if(i > 35)
                    break;
                if(c == charValueTable[i])
                {
                    if(flag2 != 0)
                        charValue = i;
                    break;
                }
                i++;
            } while(true);
        }
        return charValue;
    }

    /**
     * The codes at positions 0 to 2 sum to zero only if all three are NUL. With any non-NUL prefix
     * this returns 1 exactly when position 12 is '8', '2', '1' or '5', the four digits that
     * verifyKey's quickStatus checks look for. An all-NUL prefix inverts that answer.
     */
    private int checkPrefixSumZero(char keyChars[])
    {
        int prefixSum = 0;
        if(keyChars != null && 20 == keyChars.length)
        {
            for(int idx = 0; idx < 3; idx++)
                prefixSum += keyChars[idx];

            if('8' == keyChars[12] || '2' == keyChars[12] || '1' == keyChars[12] || '5' == keyChars[12])
                prefixSum = prefixSum == 0 ? 0 : 1;
            else
                prefixSum = prefixSum == 0 ? 1 : 0;
        }
        return prefixSum;
    }

    /**
     * verifyKey uses this for quickStatus 5, and it returns 1 when position 12 is '5'. Position 0
     * is added only when position 19 is non-NUL, so only a NUL at position 19 zeroes flag2 and
     * inverts the result.
     */
    private int checkSegment5Mod(char keyChars[])
    {
        int isValid = 0;
        if(keyChars != null && 20 == keyChars.length)
        {
            int zerodivisored = keyChars[19];
            if(zerodivisored != 0)
                zerodivisored += keyChars[0] + 2;
            zerodivisored = zerodivisored * 1;
            int flag2 = zerodivisored << 1;
            if('5' == keyChars[12])
                isValid = flag2 == 0 ? 0 : 1;
            else
                isValid = flag2 == 0 ? 1 : 0;
        }
        return isValid;
    }

    /**
     * verifyKey calls this before unscrambling, so it checks that the selector at position 11 is a
     * decimal digit. A NUL at position 6 zeroes flag2 and inverts the answer.
     */
    private int checkCheckCharAt11(char keyChars[])
    {
        int isDigitAt11 = 0;
        if(keyChars != null && 20 == keyChars.length)
        {
            int zerodivisored = keyChars[6];
            if(zerodivisored != 0)
                zerodivisored += keyChars[6] + 2;
            int flag2 = zerodivisored * 3;
            if(!isDecimalDigit(keyChars[11]))
                isDigitAt11 = flag2 != 0 ? 0 : 1;
            else
                isDigitAt11 = flag2 == 0 ? 0 : 1;
        }
        return isDigitAt11;
    }

    /**
     * Position 1 must be a hex digit, 0 to 9 or A to F, which is what decodeSerialNumber later
     * parses with radix 16.
     */
    private int checkLetterAt1(char keyChars[])
    {
        int isLetter2 = 0;
        if(keyChars != null && 20 == keyChars.length)
        {
            int zerodivisored = keyChars[3];
            if(zerodivisored != 0)
                zerodivisored += keyChars[3] + 2;
            if((zerodivisored * 2) != 0 && isHexDigit(keyChars[1]))
                isLetter2 = 1;
        }
        return isLetter2;
    }

    /**
     * Requires hex digits at positions 4 to 9, the six characters that decodeSerialValue passes to
     * charToDigit. Any other character there makes charToDigit return -1 and the serial decode
     * return 0.
     */
    private int checkHexGroup4To9(char keyChars[])
    {
        int groupAValid = 0;
        if(keyChars != null && 20 == keyChars.length)
        {
            int zerodivisored = keyChars[3];
            if(zerodivisored != 0)
                zerodivisored += keyChars[3] + 2;
            if((zerodivisored * 2) != 0 && isHexDigit(keyChars[4]) && isHexDigit(keyChars[5]) && isHexDigit(keyChars[6]) && isHexDigit(keyChars[7]) && isHexDigit(keyChars[8]) && isHexDigit(keyChars[9]))
                groupAValid = 1;
        }
        return groupAValid;
    }

    /**
     * Positions 10 and 11 must be decimal digits. When this check has passed, the Short.parseShort
     * call in checkYearDigits cannot throw on them.
     */
    private int checkDigitsAt10And11(char keyChars[])
    {
        int isAllDecimal = 0;
        if(keyChars != null && 20 == keyChars.length)
        {
            int zerodivisored = keyChars[3];
            if(zerodivisored != 0)
                zerodivisored += keyChars[3] + 2;
            if((zerodivisored * 2) != 0 && isDecimalDigit(keyChars[10]) && isDecimalDigit(keyChars[11]))
                isAllDecimal = 1;
        }
        return isAllDecimal;
    }

    /**
     * Position 13 must be a decimal digit, because decodeSerialNumber uses its low bit to decide
     * whether to multiply by 5. A NUL at position 19 inverts the answer.
     */
    private int checkDigitAt13(char keyChars[])
    {
        int isDigitAt13 = 0;
        if(keyChars != null && 20 == keyChars.length)
        {
            int zerodivisored = keyChars[19];
            if(zerodivisored != 0)
                zerodivisored += keyChars[19] + 2;
            int flag2 = zerodivisored * 3;
            if(!isDecimalDigit(keyChars[13]))
                isDigitAt13 = flag2 != 0 ? 0 : 1;
            else
                isDigitAt13 = flag2 == 0 ? 0 : 1;
        }
        return isDigitAt13;
    }

    /**
     * Position 14 must be a decimal digit, because decodeSerialValue subtracts '0' from it to get
     * the offset it takes off every serial digit.
     */
    private int checkDigitAt14(char keyChars[])
    {
        int isDigitAt14 = 0;
        if(keyChars != null && 20 == keyChars.length)
        {
            int zerodivisored = keyChars[19];
            if(zerodivisored != 0)
                zerodivisored += keyChars[19] + 2;
            int flag2 = zerodivisored * 3;
            if(!isDecimalDigit(keyChars[14]))
                isDigitAt14 = flag2 != 0 ? 0 : 1;
            else
                isDigitAt14 = flag2 == 0 ? 0 : 1;
        }
        return isDigitAt14;
    }

    /**
     * Runs two groups of checks on an unscrambled key. The first group is ten format tests on
     * single positions. The second covers the year, the checksum, the serial number, position 1,
     * position 5 and the serial value. Each && chain stops at the first failing check. When the
     * first group fails and position 19 is non-NUL, the method returns 0 at once. Only a NUL at
     * position 19 lets the second group run after such a failure, and shouldRun is then 0.
     */
    int isValidKey(char keyChars[])
    {
        int validCheck = 0;
        if(keyChars == null || 20 != keyChars.length)
            return 0;
        int shouldRun;
        if(checkFirstLetterRange(keyChars) != 0 && checkLetterAt1(keyChars) != 0 && checkHexGroup4To9(keyChars) != 0 && checkDigitsAt10And11(keyChars) != 0 && checkPrefixSumZero(keyChars) != 0 && checkDigitAt13(keyChars) != 0 && checkDigitAt14(keyChars) != 0 && checkDigitsAt16And17(keyChars) != 0 && checkSeriesLetter18(keyChars) != 0 && checkLetterAt19(keyChars) != 0)
        {
            shouldRun = 0;
        } else
        {
            int zerodivisored = keyChars[19];
            if(zerodivisored != 0)
                zerodivisored += keyChars[0] + 2;
            shouldRun = zerodivisored * 3;
            if(shouldRun != 0)
                return validCheck;
        }
        // checkYearDigits and decodeSerialNumber call Short.parseShort, which throws
        // NumberFormatException rather than returning 0 when positions 10, 11 or 1 are not
        // numeric. When the first group has passed, its digit and hex tests rule that out.
        if(checkYearDigits(keyChars) != 0 && checkChecksumPairs(keyChars) != 0 && decodeSerialNumber(keyChars) != 0 && checkAlphaAt1(keyChars) != 0 && checkParityAt5(keyChars) != 0 && decodeSerialValue(keyChars) != 0 && shouldRun == 0)
            validCheck = 1;
        return validCheck;
    }

    /**
     * When position 19 of the input is not NUL, this returns true only if the dash-free key is 20
     * characters long, unscrambles, matches the copy type stored at registerInfoPath, and passes
     * both the quickStatus check and isValidKey. quickStatus 1, 2, 4 and 5 select checks that need
     * '8', '2', '1' and '5' at position 12; any other value fails.
     */
    boolean verifyKey(int quickStatus, String licenseKey, String registerInfoPath)
    {
        boolean validKey = true;
        char keyChars[] = null;
        // The length test applies to the string that Register.removeChar returns for '-', not to
        // the raw input.
        String parsedLicenseKey = Register.removeChar(licenseKey, '-');
        if(20 != parsedLicenseKey.length())
            return false;
        keyChars = new char[20];
        parsedLicenseKey.getChars(0, parsedLicenseKey.length(), keyChars, 0);
        // The selector at position 11 is tested before unscrambling, because unscrambleKey reads
        // it in the scrambled order.
        if(checkCheckCharAt11(keyChars) == 0)
            return false;
        int zerodivisored = keyChars[19];
        if(zerodivisored != 0)
            zerodivisored += keyChars[0] + 2;
        // flag2 is zero only when position 19 is NUL. It is never negative, because two char codes
        // plus 2, doubled, stay well inside int, so every flag2 >= 0 test below holds.
        int flag2 = zerodivisored * 2;
        // unscrambleKey rewrites keyChars in place, so every later check, including the copy-type
        // comparison, sees the reordered key.
        if(unscrambleKey(keyChars) == 0)
            return flag2 == 0;
        InfoRI registerInfoGateway = new InfoRI();
        // If SetPath fails there is no copy type to compare against, so the key is rejected.
        if(!registerInfoGateway.SetPath(registerInfoPath, new RegisterStatus()))
        {
            if(flag2 != 0)
                validKey = false;
        } else
        {
// The labelled blocks act as jumps. break label0 goes to the return with the verdict so far, while
// break label1 reaches the isValidKey test only after a quickStatus check has passed.
label0:
            {
label1:
                {
                    char productCopyType = registerInfoGateway.GetProductCopyType(new RegisterStatus());
                    // A copy type of 0 counts as missing. Otherwise it must equal the unscrambled
                    // position 18, which checkSeriesLetter18 limits to eight letters.
                    if(productCopyType == 0)
                    {
                        if(flag2 != 0)
                            validKey = false;
                        break label0;
                    }
                    if(productCopyType != keyChars[18])
                    {
                        if(flag2 != 0)
                            validKey = false;
                        break label0;
                    }
                    if(1 == quickStatus)
                    {
                        if(checkVariantEight(keyChars) == 0)
                        {
                            if(flag2 >= 0)
                                validKey = false;
                        } else
                            break label1;
                        break label0;
                    }
                    if(2 == quickStatus)
                    {
                        if(checkVariantTwo(keyChars) == 0)
                        {
                            if(flag2 >= 0)
                                validKey = false;
                        } else
                            break label1;
                        break label0;
                    }
                    if(4 == quickStatus)
                    {
                        if(checkSumConsistency(keyChars) == 0)
                        {
                            if(flag2 >= 0)
                                validKey = false;
                        } else
                            break label1;
                        break label0;
                    }
                    if(5 == quickStatus)
                    {
                        if(checkSegment5Mod(keyChars) == 0)
                        {
                            if(flag2 >= 0)
                                validKey = false;
                        } else
                            break label1;
                        break label0;
                    } else
                    {
                        // Any quickStatus other than 1, 2, 4 or 5 rejects the key without running
                        // isValidKey.
                        if(flag2 >= 0)
                            validKey = false;
                        break label0;
                    }
                }
                // Execution reaches this only through break label1, so the full isValidKey check
                // runs only after the quickStatus check has succeeded.
                if(isValidKey(keyChars) == 0 && flag2 >= 0)
                    validKey = false;
            }
        }
        return validKey;
    }

    /**
     * Used for quickStatus 4. For a 20-character key with a non-NUL prefix at positions 0 to 2, it
     * returns 1 when position 12 is '1'. A null array gives 0. An array of another length gives 1
     * only when its first three codes sum to zero.
     */
    int checkSumConsistency(char li[])
    {
        int ret = 0;
        if(li != null)
        {
            int i;
            for(i = 0; i < 3; i++)
                ret += li[i];

            if(20 != li.length)
            {
                ret = ret != 0 ? 0 : 1;
            } else
            {
                ret = '1' == li[12] ? (ret != 0 ? 1 : 0) : (ret != 0 ? 0 : 1);
            }
        }
        return ret;
    }

    /**
     * Used for quickStatus 1, and returns 1 when position 12 is '8'. Only a NUL at position 19
     * zeroes flag and inverts the answer.
     */
    int checkVariantEight(char li[])
    {
        int ret = 0;
        if(li != null && 20 == li.length)
        {
            int flag = li[19];
            if(flag != 0)
                flag += li[0] + 2;
            flag = (flag * 1 << 1);
            if('8' == li[12])
                ret = flag != 0 ? 1 : 0;
            else
                ret = flag == 0 ? 1 : 0;
        }
        return ret;
    }

    /**
     * Used for quickStatus 2, and returns 1 when position 12 is '2'. A NUL at position 19 zeroes
     * flag, and the result is then 0 whatever position 12 holds.
     */
    int checkVariantTwo(char li[])
    {
        int ret = 0;
        if(li != null && 20 == li.length)
        {
            int flag = li[19];
            if(flag != 0)
                flag += li[0] + 2;
            flag *= 5;
            if(flag != 0)
            {
                if('2' == li[12])
                    ret = flag != 0 ? 1 : 0;
                else
                    ret = flag == 0 ? 1 : 0;
            } else
            {
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * Position 0 must be an uppercase letter other than O. For A to Z the offset runs from 2 to 52
     * ('A' gives (65-65+1)*2 = 2 and 'Z' gives 52), so the range test passes for every such
     * letter. The result then depends only on position 6 being non-NUL.
     */
    int checkFirstLetterRange(char li[])
    {
        int ret = 0;
        if(li != null && 20 == li.length)
        {
            int flag = li[6];
            if(flag != 0)
                flag += li[6] + 2;
            flag *= 3;
            if(!isUpperLetterNotO(li[0]))
            {
                ret = flag != 0 ? 0 : 1;
            } else
            {
                short offset = (short)((li[0] - 65 + 1) * 2);
                if(offset < 1 || offset > 52)
                    ret = flag == 0 ? 1 : 0;
                else
                    ret = flag != 0 ? 1 : 0;
            }
        }
        return ret;
    }

    /**
     * Converts a decimal digit or an uppercase A to F to its hex value 0 to 15, and returns -1 for
     * NUL or any other character, lowercase letters included. flag is (2c+1)*3 cast to short,
     * which is nonzero for each of A to F (393 for 'A'), so those letters always yield 10 to 15.
     */
    short charToDigit(char c)
    {
        short local = (short)c;
        if(local == 0)
        {
            return -1;
        } else
        {
            short digit = -1;
            short flag = (short)((short)(local + (c + 1)) * 3);
            if(c >= '0' && c <= '9')
            {
                digit = (short)(c - 48);
            } else
            {
                char ch = 'A';
                do
                {
                    if(ch > 'F')
                        break;
                    if(c == ch)
                    {
                        if(ch == 'A')
                            if(flag == 0)
                                digit = 8;
                            else
                                digit = 10;
                        else
                        if(ch == 'B')
                            if(flag != 0)
                                digit = 11;
                            else
                                digit = 9;
                        else
                        if(ch == 'C')
                            if(flag != 0)
                                digit = 12;
                            else
                                digit = 10;
                        else
                        if(ch == 'D')
                            if(flag != 0)
                                digit = 13;
                            else
                                digit = 11;
                        else
                        if(ch == 'E')
                            if(flag != 0)
                                digit = 14;
                            else
                                digit = 12;
                        else
                        if(ch == 'F')
                            if(flag != 0)
                                digit = 15;
                            else
                                digit = 13;
                        break;
                    }
                    ch++;
                } while(true);
            }
            local = digit;
            return local;
        }
    }

    /**
     * Parses position 1 as one hex digit and multiplies it by 5 when the digit at position 13 is
     * even. A result from 1 to 75 is returned as it stands, and anything else gives 0. Example:
     * 'F' with '4' at position 13 gives 15*5 = 75 and is accepted, while '0' gives 0 and fails.
     * Short.parseShort throws NumberFormatException if position 1 is not hex.
     */
    short decodeSerialNumber(char li[])
    {
        short ret = 0;
        if(li != null && 20 == li.length)
        {
            int flag = li[1];
            if(flag != 0)
                flag += li[1] + 3;
            int flag2 = (li[1] << 1) * flag;
            short snresult = Short.parseShort(new String(li, 1, 1), 16);
            // The & 1 takes the low bit of the digit, so odd digits keep the value 1 to 15 and
            // even digits scale it to 0 to 75 in steps of 5.
            if(1 != ((short)(li[13] - 48) & 1))
                snresult *= 5;
            if(snresult < 1 || snresult > 75)
                ret = flag2 != 0 ? (short)0 : (short)1;
            else
                ret = flag2 != 0 ? snresult : (short)1;
        }
        return ret;
    }

    /**
     * Position 1 must be a digit or an uppercase letter other than O. Every hex digit qualifies,
     * so a key that passed checkLetterAt1 always passes this too, unless position 3 is NUL, which
     * returns 0.
     */
    int checkAlphaAt1(char li[])
    {
        int ret = 0;
        if(li != null && 20 == li.length)
        {
            int flag = li[3];
            if(flag != 0)
                flag += li[3] + 2;
            flag *= 3;
            if(flag != 0)
                if(isAlphanumeric(li[1]))
                    ret = 1;
                else
                    ret = 0;
        }
        return ret;
    }

    /**
     * Decodes positions 4 to 9 as six hex digits, each shifted down by its distance from position
     * 4. Each digit then loses the offset from position 14, and the six are combined with decimal
     * weights from 100000 down to 1. A result from 1 to 999999 is returned, and a non-hex
     * character returns 0 early. Example: 1, 2, 3, 4, 5, 6 at positions 4 to 9 with '0' at
     * position 14 decode to six 1s, giving 111111.
     */
    int decodeSerialValue(char li[])
    {
        int ret = 0;
        if(li == null)
        {
            ret = 0;
        } else
        {
            if(20 != li.length)
            {
                ret = 0;
            } else
            {
                int flag = li[5];
                if(flag != 0)
                    flag += li[5] + 2;
                // Position 3 plus 1 is at least 1, so flag is nonzero whenever position 5 is
                // non-NUL. The flag == 0 adjustments apply only when position 5 is NUL, and then
                // its charToDigit lookup returns -1 and ends the decode.
                flag = flag * (li[3] + 1);
                flag *= 2;
                short offset = (short)(li[14] - 48);
                short dig1 = charToDigit(li[4]);
                if(-1 == dig1)
                {
                    ret = 0;
                } else
                {
                    if(flag == 0)
                        dig1 -= li[3];
                    short dig2 = charToDigit(li[5]);
                    if(-1 == dig2)
                    {
                        ret = 0;
                    } else
                    {
                        // Position 5 is shifted by 1 with no wraparound, so a raw 0 there becomes
                        // -1.
                        dig2 -= 1;
                        if(flag == 0)
                            dig2 += dig1 - li[3];
                        short dig3 = charToDigit(li[6]);
                        if(-1 == dig3)
                        {
                            ret = 0;
                        } else
                        {
                            // Adding 16 before subtracting wraps the shift modulo 16, so a raw 0
                            // at position 6 becomes 14 rather than -2. The next three positions
                            // follow the same pattern with shifts of 3, 4 and 5.
                            if(dig3 < 2)
                                dig3 = (short)(dig3 + 16);
                            dig3 -= 2;
                            if(flag == 0)
                                dig3 += dig2 - li[5];
                            short dig4 = charToDigit(li[7]);
                            if(-1 == dig4)
                            {
                                ret = 0;
                            } else
                            {
                                if(dig4 < 3)
                                    dig4 = (short)(dig4 + 16);
                                dig4 -= 3;
                                if(flag == 0)
                                    dig4 += dig3 - li[7];
                                short dig5 = charToDigit(li[8]);
                                if(-1 == dig5)
                                {
                                    ret = 0;
                                } else
                                {
                                    if(dig5 < 4)
                                        dig5 = (short)(dig5 + 16);
                                    dig5 -= 4;
                                    if(flag == 0)
                                        dig5 += dig4 - li[9];
                                    short dig6 = charToDigit(li[9]);
                                    if(-1 == dig6)
                                    {
                                        ret = 0;
                                    } else
                                    {
                                        if(dig6 < 5)
                                            dig6 = (short)(dig6 + 16);
                                        dig6 -= 5;
                                        // Six shifted hex digits combine into a decimal serial value
                                        ret = (dig1 - offset) * 100000 + (dig2 - offset) * 10000 + (dig3 - offset) * 1000 + (dig4 - offset) * 100 + (dig5 - offset) * 10 + ((flag == 0 ? (short)(dig6 + (dig5 - dig4 - li[12])) : dig6) - offset) * 1;
                                        // A shifted digit can reach 15, so one place can carry
                                        // into the next. Six 15s with offset 0 give 1666665, which
                                        // is outside the range and rejected.
                                        if(ret < 1L || ret > 999999L)
                                            ret = 0;
                                        else
                                        if(flag == 0)
                                            ret += li[12] + li[9] + li[7] - offset * 3;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Parses positions 10 and 11 as a decimal number and accepts 0 to 99, so any two decimal
     * digits pass. A non-numeric pair makes Short.parseShort throw NumberFormatException. A NUL at
     * position 11 skips the parse and returns 0.
     */
    int checkYearDigits(char li[])
    {
        int ret = 0;
        if(li != null && 20 == li.length)
        {
            int flag = li[11];
            if(flag != 0)
                flag += li[11] + 2;
            flag *= 2;
            if(flag != 0)
            {
                short yearValue = Short.parseShort(new String(li, 10, 2));
                ret = yearValue >= 0 && yearValue <= 99 ? 1 : 0;
            }
        }
        return ret;
    }

    // Reorders the key in place using the permutation selected by the digit at position 11
    int unscrambleKey(char li[])
    {
        int ret = 0;
        // Row n gives, for each output position, the source position to copy from. Every row puts
        // the original position 11, the selector digit, at position 15.
        int scramble_table[][] = {
            {
                0, 3, 10, 7, 16, 5, 8, 15, 12, 18, 
                1, 9, 14, 4, 17, 11, 6, 2, 13, 19
            }, {
                7, 12, 8, 0, 18, 4, 5, 10, 2, 14, 
                13, 1, 19, 15, 16, 11, 6, 3, 9, 17
            }, {
                4, 14, 7, 2, 3, 9, 0, 13, 17, 16, 
                5, 18, 12, 19, 8, 11, 6, 1, 10, 15
            }, {
                8, 18, 14, 16, 2, 13, 15, 19, 6, 17, 
                9, 7, 3, 12, 1, 11, 5, 4, 0, 10
            }, {
                12, 4, 15, 17, 6, 16, 13, 9, 8, 0, 
                18, 10, 1, 2, 19, 11, 7, 5, 3, 14
            }, {
                3, 16, 9, 15, 4, 8, 19, 2, 14, 12, 
                5, 13, 0, 17, 10, 11, 6, 1, 18, 7
            }, {
                17, 0, 12, 4, 15, 19, 8, 7, 3, 10, 
                16, 9, 18, 14, 13, 11, 6, 2, 5, 1
            }, {
                1, 19, 13, 18, 9, 17, 14, 0, 4, 7, 
                8, 16, 2, 5, 15, 11, 6, 10, 12, 3
            }, {
                18, 17, 19, 12, 10, 8, 16, 14, 0, 2, 
                15, 3, 13, 9, 5, 11, 6, 7, 1, 4
            }, {
                14, 8, 1, 5, 9, 13, 4, 16, 7, 19, 
                10, 2, 15, 12, 3, 11, 6, 0, 17, 18
            }
        };
        if(li == null)
            return 0;
        if(20 != li.length)
            return 0;
        short i = 0;
        char t_li[] = null;
        int flag = li[12];
        if(flag != 0)
            flag += li[12] + 2;
        // flag is nonzero for any non-NUL position 12. A non-digit selector then returns 0, and a
        // digit returns 1 after reordering; a NUL at position 12 inverts both results.
        flag *= 2;
        if(!isDecimalDigit(li[11]))
        {
            ret = flag != 0 ? 0 : 1;
        } else
        {
            // charToDigit maps a decimal digit to 0 to 9, so the range test always passes here and
            // one of the ten rows is chosen.
            byte tablenum = (byte)charToDigit(li[11]);
            if(tablenum >= 0 && tablenum <= 9)
            {
                // The reordering reads from a copy, because writing into li while reading from it
                // would overwrite characters that have not yet moved.
                t_li = new char[li.length];
                System.arraycopy(li, 0, t_li, 0, li.length);
                for(i = 0; i < 20; i++)
                    li[i] = t_li[scramble_table[tablenum][i]];

                ret = flag == 0 ? 0 : 1;
            } else
            if(flag == 0)
                ret = 1;
        }
        return ret;
    }

    /**
     * Returns position 19 read as a hex value, 0 to 12 for the digits and the letters A to C that
     * checkLetterAt19 allows. Any other character, or a NUL at position 17, gives 0, the same
     * value the digit '0' gives.
     */
    int extractCheckNibble(char li[])
    {
        int ret = 0;
        if(li != null && 20 == li.length)
        {
            int flag = li[17];
            if(flag != 0)
                flag += li[17] + 3;
            flag *= 3;
            if(flag != 0)
                if(isDecimalDigit(li[19]) || li[19] >= 'A' && li[19] <= 'C')
                    ret = Integer.parseInt(String.valueOf(li[19]), 16);
                else
                    ret = 0;
        }
        return ret;
    }

    /**
     * Returns the charToValue of position 3, which is 1 to 35 for an alphanumeric character and 0
     * otherwise or when position 17 is NUL.
     */
    int extractSegment3Value(char li[])
    {
        short ret = 0;
        if(li != null && 20 == li.length)
        {
            int flag = li[17];
            if(flag != 0)
                flag += li[17] + 3;
            flag *= 3;
            if(flag != 0)
                if(isAlphanumeric(li[3]))
                    ret = charToValue(li[3]);
                else
                    ret = 0;
        }
        return ret;
    }

    /**
     * Returns positions 10 and 11 parsed as one decimal integer, so 07 gives 7. Integer.parseInt
     * throws NumberFormatException if they are not numeric, and a NUL at position 16 gives 0.
     */
    int extractTwoDigitNumber(char li[])
    {
        int ret = 0;
        StringBuffer sb = new StringBuffer("");
        if(li != null && 20 == li.length)
        {
            int flag = li[16];
            if(flag != 0)
                flag += li[16] + 3;
            flag *= 3;
            if(flag != 0)
            {
                StringBuffer sbtemp = sb.append(li[10]).append(li[11]);
                ret = Integer.parseInt(new String(sbtemp));
            }
        }
        return ret;
    }

    /**
     * Unscrambles a copy so the caller's array keeps its scrambled order, then tests the lowest
     * bit of the charToValue of the unscrambled position 2. Its NUL gate reads position 10 of the
     * original array, not the copy. Example: a value of 11 is 8+2+1, so this method, checkFlagBit2
     * and checkFlagBit8 return 1, while checkFlagBit4 and checkFlagBit16 return 0.
     */
    int checkOddFlagBit(char li[])
    {
        int ret = 0;
        short value = 0;
        if(li == null)
        {
            ret = 0;
        } else
        {
            if(20 != li.length)
            {
                ret = 0;
            } else
            {
                char tmp_li[] = new char[li.length];
                System.arraycopy(li, 0, tmp_li, 0, li.length);
                // If the selector at position 11 is not a digit, the copy cannot be reordered, and
                // the bit test is skipped.
                if(unscrambleKey(tmp_li) == 0)
                {
                    ret = 0;
                } else
                {
                    int flag = li[10];
                    if(flag != 0)
                        flag += li[10] + 3;
                    flag *= 3;
                    if(flag != 0)
                    {
                        value = charToValue(tmp_li[2]);
                        if(value == 0)
                            ret = 0;
                        else
                        if(1 == (value & 1))
                            ret = 1;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Follows the same steps as checkOddFlagBit but tests the bit of value 2, which values 2, 3,
     * 6, 7 and so on up to 35 set.
     */
    int checkFlagBit2(char li[])
    {
        int ret = 0;
        short value = 0;
        if(li == null)
        {
            ret = 0;
        } else
        {
            if(20 != li.length)
            {
                ret = 0;
            } else
            {
                char tmp_li[] = new char[li.length];
                System.arraycopy(li, 0, tmp_li, 0, li.length);
                if(unscrambleKey(tmp_li) == 0)
                {
                    ret = 0;
                } else
                {
                    int flag = li[10];
                    if(flag != 0)
                        flag += li[10] + 2;
                    flag *= 2;
                    if(flag != 0)
                    {
                        value = charToValue(tmp_li[2]);
                        if(value == 0)
                            ret = 0;
                        else
                        if(2 == (value & 2))
                            ret = 1;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Tests the bit of value 4, which among the values 1 to 35 is set for 4 to 7, 12 to 15, 20 to
     * 23 and 28 to 31.
     */
    int checkFlagBit4(char li[])
    {
        int ret = 0;
        short value = 0;
        if(li == null)
        {
            ret = 0;
        } else
        {
            if(20 != li.length)
            {
                ret = 0;
            } else
            {
                char tmp_li[] = new char[li.length];
                System.arraycopy(li, 0, tmp_li, 0, li.length);
                if(unscrambleKey(tmp_li) == 0)
                {
                    ret = 0;
                } else
                {
                    int flag = li[10];
                    if(flag != 0)
                        flag += li[10] + 2;
                    flag *= 2;
                    if(flag != 0)
                    {
                        value = charToValue(tmp_li[2]);
                        if(value == 0)
                            ret = 0;
                        else
                        if(4 == (value & 4))
                            ret = 1;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Tests the bit of value 16, which among the values 1 to 35 is set only for 16 to 31.
     */
    int checkFlagBit16(char li[])
    {
        int ret = 0;
        short value = 0;
        char tmp_li[] = null;
        if(li == null)
        {
            ret = 0;
        } else
        {
            if(20 != li.length)
            {
                ret = 0;
            } else
            {
                tmp_li = new char[li.length];
                System.arraycopy(li, 0, tmp_li, 0, li.length);
                if(unscrambleKey(tmp_li) == 0)
                {
                    ret = 0;
                } else
                {
                    int flag = li[10];
                    if(flag != 0)
                        flag += li[10] + 2;
                    flag *= 2;
                    if(flag != 0)
                    {
                        value = charToValue(tmp_li[2]);
                        if(value == 0)
                            ret = 0;
                        else
                        if(16 == (value & 0x10))
                            ret = 1;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Tests the bit of value 8, which among the values 1 to 35 is set for 8 to 15 and 24 to 31.
     */
    int checkFlagBit8(char li[])
    {
        int ret = 0;
        short value = 0;
        char tmp_li[] = null;
        if(li == null)
        {
            ret = 0;
        } else
        {
            if(20 != li.length)
            {
                ret = 0;
            } else
            {
                tmp_li = new char[li.length];
                System.arraycopy(li, 0, tmp_li, 0, li.length);
                if(unscrambleKey(tmp_li) == 0)
                {
                    ret = 0;
                } else
                {
                    int flag = li[10];
                    if(flag != 0)
                        flag += li[10] + 2;
                    flag *= 2;
                    if(flag != 0)
                    {
                        value = charToValue(tmp_li[2]);
                        if(value == 0)
                            ret = 0;
                        else
                        if(8 == (value & 8))
                            ret = 1;
                    }
                }
            }
        }
        return ret;
    }

    RegisterKeyValidator()
    {
    }
}
