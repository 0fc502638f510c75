®MOD [strips] Saved strips¯
; the saved strips, each with its time and label
[Saved strips]
®PatientName¯  ®IdNo¯  ®DateRecorded¯
_s
