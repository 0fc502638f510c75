®MOD [trends] Trends¯
; the trend graphs over the whole recording
[Trends]
®PatientName¯  ®IdNo¯  ®DateRecorded¯
_g
