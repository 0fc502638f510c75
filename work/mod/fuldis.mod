®MOD [fuldis] Full disclosure¯
; full disclosure of the chosen hours, 60 minutes a page
[Full disclosure]
®PatientName¯  ®IdNo¯  ®DateRecorded¯
_d
