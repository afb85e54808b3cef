/*
 * Three scan states: running, finished, or stopped before finishing.
 */
package com.bratavio.platform.scan.ui.antivirus;

enum ScanState
{
    scanning,
    scanning_completed,
    scanning_interupted
}
