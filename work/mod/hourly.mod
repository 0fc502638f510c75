®MOD [hourly] Hourly tables¯
; one row a recorded hour, then the totals
[Hourly tables]
®PatientName¯  ®IdNo¯  ®DateRecorded¯
_h
_t
